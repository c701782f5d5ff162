/*
 * Sends each request as an explicit Intent to the first installed Kuaishou app and hands answers
 * to one listener through a broadcast receiver, which a new listener replaces. sendReq returns
 * false without starting anything when no listed app is installed or no app id is set, and of the
 * config it applies only the task flags.
 */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.util.UUID;

/**
 * Stand-in for the Kwai OpenSDK's API (not served by Maven Central): only the members the program
 * calls. sendReq sends the request to the first installed Kuaishou app of the request's platforms
 * (false when none is); the app answers with the broadcast ACTION_RESPONSE to the caller's package,
 * extras "errorCode", "errorMsg" and "transaction", which reaches the listener.
 */
public class KwaiOpenAPI {

    public static final String ACTION_REQUEST = "com.kwai.opensdk.action.REQUEST";
    public static final String ACTION_RESPONSE = "com.kwai.opensdk.action.RESPONSE";

    private final Context context;
    private final String sessionId = UUID.randomUUID().toString();
    private OpenSdkConfig config = new OpenSdkConfig.Builder().build();
    private String appId;
    private BroadcastReceiver receiver;

    public KwaiOpenAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    public void updateKwaiAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenAPISessionId() {
        return sessionId;
    }

    public void addKwaiAPIEventListerer(final IKwaiAPIEventListener listener) {
        removeKwaiAPIEventListerer();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onRespResult(new BaseResp(intent.getIntExtra("errorCode", -1),
                        intent.getStringExtra("errorMsg"), intent.getStringExtra("transaction")));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RESPONSE);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void removeKwaiAPIEventListerer() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public boolean sendReq(BaseReq req, Activity activity) {
        String[] installed = KwaiPlatformUtil.validateAppInstalled(activity, req.getPlatformArray());
        if (installed.length == 0 || appId == null || appId.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(ACTION_REQUEST).setPackage(KwaiPlatformUtil.getPlatformPackageName(installed[0]));
        intent.putExtra("command", req.getCommand());
        intent.putExtra("app_id", appId);
        intent.putExtra("session_id", req.sessionId);
        intent.putExtra("transaction", req.transaction);
        intent.putExtra("caller_package", activity.getPackageName());
        req.writeTo(intent);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (config.setNewTaskFlag) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (config.setClearTaskFlag) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        return true;
    }
}
