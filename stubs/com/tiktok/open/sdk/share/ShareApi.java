package com.tiktok.open.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;

/**
 * Stand-in for the TikTok OpenSDK's share API (not served by Maven Central): only the members the
 * program calls. share sends the request to the installed TikTok app as an Intent (false without
 * the app or with an empty request); TikTok answers by starting the caller's result activity with
 * the EXTRA_* extras, which getShareResponseFromIntent reads back (null when they are absent).
 */
public class ShareApi {

    public static final String ACTION_SHARE = "com.tiktok.open.sdk.action.SHARE";
    public static final String EXTRA_ERROR_CODE = "_tiktok_share_error_code";
    public static final String EXTRA_SUB_ERROR_CODE = "_tiktok_share_sub_error_code";
    public static final String EXTRA_ERROR_MSG = "_tiktok_share_error_msg";
    public static final String EXTRA_EXTRAS = "_tiktok_share_extras";

    private final Activity activity;

    public ShareApi(Activity activity) {
        this.activity = activity;
    }

    public boolean share(ShareRequest request) {
        String tiktok = TikTokAppCheckUtil.installedPackage(activity);
        if (tiktok == null || request == null || !request.validate()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(tiktok);
        intent.putExtra("client_key", request.clientKey);
        intent.putExtra("media_type", request.mediaContent.getMediaType().name());
        intent.putStringArrayListExtra("media_paths", request.mediaContent.getMediaPaths());
        intent.putExtra("format", request.shareFormat.name());
        intent.putExtra("caller_package", request.packageName);
        intent.putExtra("caller_result_activity", request.resultActivityFullPath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        return true;
    }

    public ShareResponse getShareResponseFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        return new ShareResponse(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_SUB_ERROR_CODE, 0),
                intent.getStringExtra(EXTRA_ERROR_MSG), intent.getBundleExtra(EXTRA_EXTRAS));
    }
}
