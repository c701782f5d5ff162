/*
 * Intermediate activity that runs a share handed to it by intent and routes the result back.
 * onCreate reads target. A target of 1 runs a QQShareImpl share from the type, scene and bundle
 * extras. Any other value passes the params extra to WeiboShareImpl. onActivityResult later
 * forwards results to the implementation matching the stored target.
 */
package com.xd.share.cn.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.xd.share.cn.impl.QQShareImpl;
import com.xd.share.cn.impl.WeiboShareImpl;

/**
 *  代理Activity
 *
 */
public class XDShareBridgeActivity extends Activity {

    public static final String PARAMS_TARGET = "target";
    public static final String PARAMS_TYPE = "type";
    public static final String PARAMS_SCENE = "scene";
    public static final String PARAMS_BUNDLE = "bundle";
    public static final String PARAMS_PARAMS = "params";

    /**
     * Kept from onCreate so onActivityResult can choose where results go.
     */
    private int target;
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra gives -1, which takes the WeiboShareImpl branch below.
        target = intent.getIntExtra(PARAMS_TARGET, -1);
        // 1: QQ, 其他: 微博
        if (target == 1) {
            type = intent.getIntExtra(PARAMS_TYPE, -1);
            int scene = intent.getIntExtra(PARAMS_SCENE, -1);
            Bundle bundle = intent.getBundleExtra(PARAMS_BUNDLE);
            // A missing scene (-1) or a missing bundle closes the activity before any share
            // starts.
            if (target < 0 || scene < 0 || bundle == null) {
                finish();
                return;
            }
            QQShareImpl.getInstance().doRealShare(this, scene, bundle, type);
        } else {
            WeiboMultiMessage mediaObject = (WeiboMultiMessage) intent.getSerializableExtra(PARAMS_PARAMS);
            WeiboShareImpl.getInstance().doRealShare(this, mediaObject);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only targets 1 and 2 get their results forwarded; any other value drops them here.
        if (target == 1) {
            QQShareImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if(target == 2) {
            WeiboShareImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
