package com.xingin.xhssharesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Xiaohongshu share SDK (not served by Maven Central): only the members the
 * program calls. shareNote sends the note to the Xiaohongshu app as an Intent and returns its
 * session id; the app answers with the broadcast ACTION_RESULT, extras "sessionId", "errorCode"
 * (0 done, else the error, -20400003 a cancel) and "errorMsg", which reaches the share callback.
 * Without the app (or before registerApp) the callback gets an error at once.
 */
public class XhsShareSdk {

    public static final String ACTION_SHARE = "com.xingin.xhs.action.SHARE_NOTE";
    public static final String ACTION_RESULT = "com.xingin.xhssharesdk.action.SHARE_RESULT";
    public static final int ERROR_NOT_INSTALLED = -20100001;
    public static final int ERROR_NOT_REGISTERED = -20100002;

    private static String appId;
    private static XhsShareGlobalConfig config;
    private static XhsShareCallback shareCallback;
    private static BroadcastReceiver receiver;

    public static synchronized void registerApp(Context context, String id, XhsShareGlobalConfig globalConfig,
                                                XhsShareRegisterCallback callback) {
        if (id == null || id.isEmpty()) {
            if (callback != null) callback.onError(-1, "app id is empty", null);
            return;
        }
        appId = id;
        config = globalConfig;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    deliver(intent.getStringExtra("sessionId"), intent.getIntExtra("errorCode", -1),
                            intent.getStringExtra("errorMsg"));
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_RESULT);
            Context app = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
        }
        if (callback != null) callback.onSuccess();
    }

    public static synchronized void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (appId == null) {
            deliver(sessionId, ERROR_NOT_REGISTERED, "registerApp must be called first");
            return sessionId;
        }
        if (!XhsShareSdkTools.isXhsInstalled(context)) {
            deliver(sessionId, ERROR_NOT_INSTALLED, "Xiaohongshu is not installed");
            return sessionId;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(XhsShareSdkTools.XHS_PACKAGE);
        intent.putExtra("appId", appId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("callerPackage", context.getPackageName());
        intent.putExtra("fileProviderAuthority", config == null ? null : config.getFileProviderAuthority());
        intent.putExtra("title", note.getTitle());
        intent.putExtra("content", note.getContent());
        ArrayList<String> images = new ArrayList<>();
        if (note.getImageInfo() != null) {
            for (XhsImageResourceBean image : note.getImageInfo().images) images.add(image.url);
        }
        intent.putStringArrayListExtra("images", images);
        if (note.getVideoInfo() != null) intent.putExtra("video", note.getVideoInfo().video.url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return sessionId;
    }

    private static void deliver(String sessionId, int errorCode, String errorMsg) {
        XhsShareCallback callback;
        synchronized (XhsShareSdk.class) {
            callback = shareCallback;
        }
        if (callback == null) return;
        if (errorCode == 0) {
            callback.onSuccess(sessionId);
        } else {
            callback.onError2(sessionId, errorCode, errorCode, errorMsg == null ? "" : errorMsg, null);
        }
    }
}
