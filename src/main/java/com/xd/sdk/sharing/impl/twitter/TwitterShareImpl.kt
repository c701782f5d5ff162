/*
 * Shares text, a link and one image to Twitter by building a tweet-composer intent and waiting for
 * its activity result. checkValid must run first: it rejects missing credentials or an all-empty
 * param, initializes the Twitter SDK and stores the callback. doShare then launches the composer
 * under a fixed request code. onActivityResult maps the returned code to a ShareResult. Every
 * outcome goes through sendResult, which clears the stored callback so each share reports once.
 */
package com.xd.sdk.sharing.impl.twitter

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import java.net.URI

internal class TwitterShareImpl : AbsShare() {

    /**
     * Set by a passing checkValid and read by onActivityResult, which has no callback parameter;
     * it is null after any result is sent, so a repeated activity result reports nothing.
     */
    private var callback: InternalCallback? = null

    companion object {
        /**
         * Request code that ties the composer's result back to this class; onActivityResult
         * ignores every other code.
         */
        private const val TWITTER_SHARE_QUEST_CODE = 1001
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val consumerKey = XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerKey
        val consumerSecret = XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerSecret
        // A null config, a null twitterConfig or an empty string all fail here with -1 before the
        // SDK is touched.
        if (consumerKey.isNullOrEmpty() || consumerSecret.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "Twitter consumerKey or consumerSecret not found, check XDConfig.json file"
                )
            )
            return false
        }
        if (shareParam is TwitterShareParam) {
            // The share is rejected only when every source is empty; the cached image file counts
            // as an image, so a param with no content of its own still passes while that path is
            // set.
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Twitter share param is empty"))
                return false
            }
        }
        Twitter.initialize(
            TwitterConfig.Builder(activity)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(true)
                .build()
        )
        // Stored only after all checks pass; a failure above went through sendResult, which leaves
        // this field null.
        this.callback = callback
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        shareParam as TwitterShareParam
        try {
            val intentBuilder = TweetComposer.Builder(activity)
            shareParam.contentText
                ?.takeIf { it.isNotEmpty() }
                ?.let { intentBuilder.text(it) }
            // URI.create rejects a malformed link and toURL rejects a relative one; both land in
            // the catch below and report -4.
            shareParam.linkUrl
                ?.takeIf { it.isNotEmpty() }
                ?.let { intentBuilder.url(URI.create(it).toURL()) }
            // The param's own imageUrl wins over the cached image path; with neither set, the
            // tweet carries no image.
            if (!shareParam.imageUrl.isNullOrEmpty()) {
                intentBuilder.image(ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl))
            } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                intentBuilder.image(ShareInternalUtility.getMediaUri(activity, ShareManager.getInstance().internalCacheImageDataFilePath))
            }
            activity.startActivityForResult(intentBuilder.createIntent(), TWITTER_SHARE_QUEST_CODE)
        } catch (e: Exception) {
            XDLogger.e("TwitterShareImpl shareImpl failed, error: ${e.message}")
            sendResult(
                callback,
                ShareResult.Failed(
                    -4,
                    "Twitter share failed, error: ${e.message}"
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TWITTER_SHARE_QUEST_CODE) {
            when (resultCode) {
                // RESULT_OK maps to Success and RESULT_CANCELED to Cancel; any other code, for
                // example 2, maps to Failed with -4.
                Activity.RESULT_OK -> sendResult(callback, ShareResult.Success())
                Activity.RESULT_CANCELED -> sendResult(callback, ShareResult.Cancel)
                else -> sendResult(
                    callback,
                    ShareResult.Failed(
                        -4,
                        "Twitter share failed, resultCode: $resultCode, unknown error"
                    )
                )
            }
        }
    }

    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        // The given callback gets the result, then the stored one is cleared whichever callback
        // was passed.
        callback?.onShareResult(result)
        this.callback = null
    }
}
