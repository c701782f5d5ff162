package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's share dialog (see com.facebook.FacebookSdk). With the Facebook
 * app (com.facebook.katana) the content goes to it as an Intent started for a result; without it a
 * link opens the web share page in the browser, and other content fails. The result comes back
 * through the registered CallbackManager: RESULT_OK is success ("postId" extra), RESULT_CANCELED a
 * cancel, any other code an error ("error_message" extra).
 */
public class ShareDialog {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final int REQUEST_CODE = 0xface;

    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException(data == null ? "share failed" : data.getStringExtra("error_message")));
            }
        });
    }

    public void show(ShareContent<?, ?> content, Mode mode) {
        Intent request;
        if (mode != Mode.WEB && mode != Mode.FEED && isAppInstalled()) {
            request = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FACEBOOK_PACKAGE);
            content.writeTo(request);
            request.putExtra("app_id", FacebookSdk.getApplicationId());
            request.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (mode != Mode.NATIVE && content.canShareOnWeb()) {
            Intent link = new Intent();
            content.writeTo(link);
            request = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/share").buildUpon()
                    .appendQueryParameter("app_id", FacebookSdk.getApplicationId())
                    .appendQueryParameter("href", link.getStringExtra("link"))
                    .appendQueryParameter("quote", link.getStringExtra("quote"))
                    .build());
        } else {
            if (callback != null) {
                callback.onError(new FacebookException("Unable to show the content: the Facebook app is not installed"));
            }
            return;
        }
        activity.startActivityForResult(request, REQUEST_CODE);
    }

    private boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
