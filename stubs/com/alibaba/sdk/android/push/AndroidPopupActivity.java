/*
 * Stand-in for the Aliyun mobile push SDK: the activity that a vendor (auxiliary) channel's
 * notification opens. onCreate reads the notification from the intent's payload extra (a JSON
 * object {title, summary, ext}, as StandInAliyunPush puts it there) and calls onSysNoticeOpened;
 * an intent without a payload goes to onNotPushData, one whose payload cannot be read to
 * onParseFailed.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    public static final String EXTRA_PAYLOAD = "alipush_payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String payload = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        if (payload == null) {
            onNotPushData(intent);
            return;
        }
        try {
            JSONObject notice = new JSONObject(payload);
            Map<String, String> extMap = new HashMap<>();
            JSONObject ext = notice.optJSONObject("ext");
            if (ext != null) {
                for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extMap.put(key, ext.optString(key));
                }
            }
            onSysNoticeOpened(notice.optString("title"), notice.optString("summary"), extMap);
        } catch (JSONException e) {
            onParseFailed(intent);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);

    protected void onNotPushData(Intent intent) {
    }

    protected void onParseFailed(Intent intent) {
    }
}
