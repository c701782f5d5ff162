package com.xd.sdk.taptap

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

/**
 * The [XDTapReview] object handles the logic of trying to open the
 * TapTap application page and navigating to the review tab. If the app is not installed
 * or fails to open, it falls back to opening the corresponding region-specific webpage in a browser.
 */
object XDTapReview {

    /**
     * buildReviewUri extends the client URI and buildReviewWebUri extends the fallback URL. Both
     * routes are chosen by the region flag alone.
     */
    private val CN_REVIEW_ROUTE = ReviewRoute(
        clientUri = "taptap://taptap.com",
        webFallbackUrl = "https://tap.cn/5d1NGyET"
    )

    private val GLOBAL_REVIEW_ROUTE = ReviewRoute(
        clientUri = "tapglobal://taptap.tw",
        webFallbackUrl = "https://tap.io/GNYwFaZr"
    )

    /**
     * Opens the TapTap application page for the specified game and navigates to the review section.
     *
     * This method first determines the region (CN or Global) and then constructs the appropriate URI
     * to open the TapTap app client directly.
     * If the TapTap app is not installed or fails to open, it gracefully falls back to opening the
     * corresponding webpage for the region.
     *
     * @param context The [Context] used to start the activity.
     * @param appId The unique ID of the game to be reviewed. If this is null or empty, the method
     *              will log an error and do nothing.
     */
    @JvmStatic
    fun openReview(context: Context, appId: String?) {
        // An empty id is rejected as well as null, because both links carry the id as a query
        // value.
        if (appId.isNullOrEmpty()) {
            XDLogger.e("[TapTapReview] openReview failed, appId is null or empty")
            return
        }

        // The region is read on every call, so a config change takes effect on the next review
        // request.
        val reviewRoute = getReviewRoute(XDConfigManager.getInstance().isRegionTypeCN)

        // The web page is tried only when launching the client threw. A successful startActivity
        // ends the call.
        if (tryOpenReviewClient(context, appId, reviewRoute)) {
            return
        }

        // The result is ignored here, and a failure is only logged.
        tryOpenReviewWebPage(context, appId, reviewRoute)
    }

    private fun getReviewRoute(isCn: Boolean): ReviewRoute {
        return if (isCn) CN_REVIEW_ROUTE else GLOBAL_REVIEW_ROUTE
    }

    private fun tryOpenReviewClient(
        context: Context,
        appId: String,
        reviewRoute: ReviewRoute
    ): Boolean {
        return tryOpenUri(
            context = context,
            targetUri = buildReviewUri(appId, reviewRoute),
            onFailure = { throwable ->
                XDLogger.i("[TapTapReview] open client failed: ${throwable.message}")
            }
        )
    }

    private fun tryOpenReviewWebPage(
        context: Context,
        appId: String,
        reviewRoute: ReviewRoute
    ): Boolean {
        return tryOpenUri(
            context = context,
            targetUri = buildReviewWebUri(appId, reviewRoute),
            onFailure = { throwable ->
                XDLogger.e("[TapTapReview] open web fallback failed: ${throwable.message}")
            }
        )
    }

    private fun buildReviewUri(appId: String, reviewRoute: ReviewRoute): Uri {
        return reviewRoute.clientUri
            .toUri()
            .buildUpon()
            .appendPath("app")
            .appendQueryParameter("tab_name", "review")
            .appendQueryParameter("app_id", appId)
            .build()
    }

    private fun buildReviewWebUri(appId: String, reviewRoute: ReviewRoute): Uri {
        return reviewRoute.webFallbackUrl
            .toUri()
            .buildUpon()
            .appendQueryParameter("subc1", appId)
            .build()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an Activity, such as
     * an application context.
     */
    private fun buildViewIntent(uri: Uri): Intent {
        return Intent(Intent.ACTION_VIEW, uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun tryOpenUri(
        context: Context,
        targetUri: Uri,
        onFailure: (Throwable) -> Unit
    ): Boolean {
        // runCatching catches any Throwable, including ActivityNotFoundException when nothing
        // handles the scheme. It becomes false, which triggers the caller's fallback.
        val openResult = runCatching {
            context.startActivity(buildViewIntent(targetUri))
        }

        return openResult.fold(
            onSuccess = { true },
            onFailure = { throwable ->
                onFailure(throwable)
                false
            }
        )
    }

    private data class ReviewRoute(
        val clientUri: String,
        val webFallbackUrl: String
    )
}
