/*
 * Stand-in for the Aliyun mobile push SDK: the receiver that the app subclasses and declares in its
 * manifest for the push broadcasts. onReceive turns each broadcast (as StandInAliyunPush sends them)
 * into the matching callback: a notification's arrival, a message, an opened notification (one
 * whose open type is "none" is a click with no action), and a removed notification.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE_ID = "msgId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    /** The notification's extra parameters, as one JSON object string. */
    public static final String EXTRA_EXT = "ext";
    public static final String EXTRA_OPEN_TYPE = "openType";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String ext = intent.getStringExtra(EXTRA_EXT);
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if ("none".equals(intent.getStringExtra(EXTRA_OPEN_TYPE))) {
                onNotificationClickedWithNoAction(context, title, summary, ext);
            } else {
                onNotificationOpened(context, title, summary, ext);
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, messageId);
        } else if (ACTION_RECEIVE.equals(action)) {
            if ("message".equals(intent.getStringExtra(EXTRA_TYPE))) {
                onMessage(context, new CPushMessage(messageId, title, summary, "standin"));
            } else {
                onNotification(context, title, summary, toMap(ext));
            }
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) return map;
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // an ext that is no JSON object carries no parameters
        }
        return map;
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
