package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Stand-in for the Weibo SDK (io.github.sinaweibosdk is not served by Maven Central): only the
 * members the program calls. A share goes to the Weibo app (com.sina.weibo) as an Intent started
 * for a result, the message in its extras; the app's answer, read by doResultIntent, is the
 * "_weibo_resp_errcode" extra: 0 done, 1 cancelled, 2 failed (message in "_weibo_resp_errstr").
 */
public class WBAPIFactory {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_SHARE = 10001;
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERR_STR = "_weibo_resp_errstr";

    public static IWBAPI createWBAPI(Context context) {
        return new Api(context);
    }

    private static class Api implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            registerApp(context, authInfo, null);
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
            if (authInfo == null || authInfo.getAppKey() == null || authInfo.getAppKey().isEmpty()) {
                if (listener != null) listener.onInitFailure(new IllegalArgumentException("app key is empty"));
                return;
            }
            this.authInfo = authInfo;
            if (listener != null) listener.onInitSuccess();
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage(WEIBO_PACKAGE);
            intent.putExtra("appKey", authInfo == null ? null : authInfo.getAppKey());
            intent.putExtra("callerPackage", activity.getPackageName());
            if (message.textObject != null) intent.putExtra("text", message.textObject.text);
            if (message.imageObject != null) intent.putExtra("imageData", message.imageObject.imageData);
            if (message.videoSourceObject != null) intent.putExtra("videoPath", message.videoSourceObject.videoPath);
            if (message.superGroupObject != null) {
                intent.putExtra("sgName", message.superGroupObject.sgName);
                intent.putExtra("secName", message.superGroupObject.secName);
                intent.putExtra("sgExtParam", message.superGroupObject.sgExtParam);
            }
            activity.startActivityForResult(intent, REQUEST_SHARE);
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (callback == null) return;
            int code = data == null ? 1 : data.getIntExtra(EXTRA_ERR_CODE, 1);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                String msg = data.getStringExtra(EXTRA_ERR_STR);
                callback.onError(new UiError(code, msg, msg));
            }
        }
    }
}
