package com.xd.sdk.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import com.taptap.sdk.update.TapTapUpdate
import com.taptap.sdk.update.TapTapUpdateCallback
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

object XDTapUpdate {

    /**
     * These are the same client scheme and fallback URL as the global route in XDTapReview.
     */
    private const val CLIENT_URI_TAPTAP_GLOBAL = "tapglobal://taptap.tw"
    private const val DEFAULT_CLIENT_DOWNLOAD_URL_TAPTAP_GLOBAL = "https://tap.io/GNYwFaZr"
    /**
     * Runs the TapTap SDK force-update check.
     *
     * Only supported for region CN; for other regions an error is logged and nothing else happens.
     */
    @JvmStatic
    fun checkForceUpdate() {
        // For the global region this returns before calling the SDK.
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            XDLogger.e("TapTap Update checkForceUpdate error: Global region type not supported")
            return
        }
        TapTapUpdate.checkForceUpdate();
    }

    /**
     * Starts the game update flow.
     *
     * For region CN, this method delegates to the TapTap SDK update flow.
     * It also provides a callback to handle the user's cancellation of the update.
     *
     * For region Global, this method opens the TapTap app directly to the game's page.
     * If the TapTap app cannot be opened, it opens the download page in a browser instead.
     *
     * @param activity The activity from which the update page or dialog will be launched.
     * @param appId The unique ID of the game to be updated for the global region. This parameter is ignored for the CN region.
     * @param callback A custom implementation of [XDUpdateCallback] to handle the result, specifically for cancel operations.
     */
    @JvmStatic
    fun updateGame(
        activity: Activity,
        appId: String?,
        callback: XDUpdateCallback,
    ) {
        // The CN path ignores appId, and only onCancel reaches the caller's callback.
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            TapTapUpdate.updateGame(activity, object : TapTapUpdateCallback {
                override fun onCancel() {
                    callback.onCancel()
                }
            })
            return
        }

        // appId is checked only here, since the CN path above never reads it.
        if (appId.isNullOrEmpty()) {
            XDLogger.e("TapTap Update error: appId is null or empty")
            return
        }

        // The download page is tried only if launching the client threw.
        if (tryOpenTapTapGlobalClient(activity, appId)) {
            return
        }
        tryOpenTapTapGlobalDownloadPage(activity, appId)
    }

    private fun buildViewIntent(uri: Uri): Intent {
        return Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun tryOpenTapTapGlobalClient(activity: Activity, appId: String): Boolean {
        val openClientResult = runCatching {
            activity.startActivity(buildViewIntent(buildTapTapGlobalClientUri(appId)))
        }
        return openClientResult.fold(
            onSuccess = { true },
            onFailure = { throwable ->
                XDLogger.i("TapTap Update open App Failed: ${throwable.message}")
                false
            }
        )
    }

    /**
     * Returns nothing, and a failure is only logged, so updateGame's caller gets no signal either
     * way.
     */
    private fun tryOpenTapTapGlobalDownloadPage(activity: Activity, appId: String) {
        val openDownloadPageResult = runCatching {
            activity.startActivity(buildViewIntent(buildTapTapGlobalDownloadUri(appId)))
        }
        openDownloadPageResult.onFailure { throwable ->
            XDLogger.e("TapTap Update open web url failed: ${throwable.message}")
        }
    }

    private fun buildTapTapGlobalClientUri(appId: String): Uri {
        return CLIENT_URI_TAPTAP_GLOBAL
            .toUri()
            .buildUpon()
            .appendPath("app")
            .appendQueryParameter("app_id", appId)
            .appendQueryParameter("source", "outer|update")
            .build()
    }

    private fun buildTapTapGlobalDownloadUri(appId: String): Uri {
        return DEFAULT_CLIENT_DOWNLOAD_URL_TAPTAP_GLOBAL
            .toUri()
            .buildUpon()
            .appendQueryParameter("subc1", appId)
            .build()
    }
}
