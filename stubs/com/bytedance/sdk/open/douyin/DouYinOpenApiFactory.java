package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * Stand-in for the Douyin OpenSDK (not served by Maven Central): only the members the program
 * calls. A share goes to the Douyin app (com.ss.android.ugc.aweme, or its lite edition) as an
 * Intent; Douyin answers by starting the request's callerLocalEntry with the EXTRA_* extras, which
 * handleIntent turns into a Share.Response (type 4) for the handler, or onErrorIntent when they are
 * absent.
 */
public class DouYinOpenApiFactory {

    public static final String[] DOUYIN_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.action.SHARE";
    public static final String EXTRA_TYPE = "_bytedance_params_type";
    public static final String EXTRA_ERROR_CODE = "_bytedance_params_error_code";
    public static final String EXTRA_ERROR_MSG = "_bytedance_params_error_msg";
    public static final String EXTRA_SUB_ERROR_CODE = "_aweme_open_sdk_params_sub_error_code";

    private static volatile DouYinOpenConfig config;
    private static volatile boolean debuggable;

    public static DouYinOpenConfig getConfig() {
        return config;
    }

    public static boolean init(DouYinOpenConfig openConfig) {
        if (openConfig == null || openConfig.clientKey == null || openConfig.clientKey.isEmpty()) {
            return false;
        }
        config = openConfig;
        return true;
    }

    public static void setDebuggable(boolean debug) {
        debuggable = debug;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new Api(activity);
    }

    private static class Api implements DouYinOpenApi {
        private final Activity activity;

        Api(Activity activity) {
            this.activity = activity;
        }

        private String installedPackage() {
            for (String pkg : DOUYIN_PACKAGES) {
                try {
                    activity.getPackageManager().getPackageInfo(pkg, 0);
                    return pkg;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            return null;
        }

        @Override
        public boolean isAppInstalled() {
            return installedPackage() != null;
        }

        /**
         * Any installed Douyin counts as supporting mixed image-and-video shares in this stub,
         * while the real SDK also checks that the installed Douyin version supports that kind of
         * share.
         */
        @Override
        public boolean isAppSupportMixShare() {
            return isAppInstalled();
        }

        @Override
        public boolean share(Share.Request request) {
            String douyin = installedPackage();
            if (douyin == null || config == null || request == null || request.mMediaContent == null
                    || request.mMediaContent.mMediaObject == null) {
                return false;
            }
            IMediaObject media = request.mMediaContent.mMediaObject;
            Intent intent = new Intent(ACTION_SHARE).setPackage(douyin);
            intent.putExtra("client_key", config.clientKey);
            intent.putExtra("media_kind", media.getClass().getSimpleName());
            intent.putStringArrayListExtra("media_paths", media.paths());
            if (request.shareParam != null && request.shareParam.titleObject != null) {
                intent.putExtra("title", request.shareParam.titleObject.title);
            }
            intent.putExtra("new_share", request.newShare);
            intent.putExtra("caller_package", activity.getPackageName());
            intent.putExtra("caller_local_entry", request.callerLocalEntry);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            if (handler == null) {
                return false;
            }
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != Share.TYPE) {
                handler.onErrorIntent(intent);
                return false;
            }
            Share.Response response = new Share.Response();
            response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
            response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
            response.subErrorCode = intent.getIntExtra(EXTRA_SUB_ERROR_CODE, 0);
            response.extras = intent.getExtras();
            handler.onResp(response);
            return true;
        }
    }
}
