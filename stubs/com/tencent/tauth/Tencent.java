package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the QQ Open SDK's entry class (not served by Maven Central): only the members the
 * program calls. It keeps the privacy-consent flag that the SDK must be given before any QQ call.
 * Shares go to the QQ app (com.tencent.mobileqq) as an Intent started for a result, the request's
 * Bundle as its extras; the app's answer comes back through onActivityResultData: RESULT_OK is
 * complete (the "response" extra, JSON, if any), RESULT_CANCELED is cancel, any other code an error
 * with the "errorMsg" extra. Without the QQ app the listener gets an error at once.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Request codes of a share to a friend and of a QZone share. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private static volatile boolean permissionGranted;

    private final String appId;
    private final Context context;
    private final String authority;

    private Tencent(String appId, Context context, String authority) {
        this.appId = appId;
        this.context = context;
        this.authority = authority;
    }

    public static void setIsPermissionGranted(boolean isPermissionGranted) {
        permissionGranted = isPermissionGranted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    /** authority: the app's FileProvider, through which QQ reads local images. */
    public static Tencent createInstance(String appId, Context context, String authority) {
        if (appId == null || appId.isEmpty() || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext(), authority);
    }

    /** The SDK's cache of the QQ app's info: this stand-in reads it fresh on every check, so keeps none. */
    public static void resetQQAppInfoCache() {
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "mqqapi://share/to_fri", params, REQUEST_QQ_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "mqqapi://qzone/publish", params, REQUEST_QZONE_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "mqqapi://share/to_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private void send(Activity activity, String uri, Bundle params, int requestCode, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appId", appId);
        intent.putExtra("callerPackage", activity.getPackageName());
        if (authority != null) {
            intent.putExtra("fileProviderAuthority", authority);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands QQ's answer to a share request to the listener; false when the request code is none of
     * QQ's or there is no listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String response = data == null ? null : data.getStringExtra("response");
            try {
                listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
            } catch (org.json.JSONException e) {
                listener.onError(new UiError(-4, "bad response", response));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, data == null ? null : data.getStringExtra("errorMsg"), null));
        }
        return true;
    }
}
