/*
 * Shares one video or image to Instagram through an ACTION_SEND intent that is limited to the
 * Instagram package and wrapped in a chooser. checkValid stores the callback and rejects the
 * request if Instagram is missing or there is no media source. doShare then builds the intent and
 * starts it for a result, and onActivityResult maps the returned code to a ShareResult. doShare
 * and onActivityResult report only to the callback that checkValid stored, so checkValid must run
 * first. sendResult clears that callback, so each request is reported at most once.
 */
package com.xd.sdk.sharing.impl.ins

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

internal class InstagramShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult; stays null between requests.
     */
    private var mInternalCallback: InternalCallback? = null

    private fun createShareIntent(activity: Activity, shareParam: InstagramShareParam) =
        createShareToFeedIntent(activity, shareParam)

    private fun createShareToFeedIntent(activity: Activity, shareParam: InstagramShareParam): Result<Intent> {
        val intent = Intent(Intent.ACTION_SEND)

        val (path, type) = when {
            !shareParam.videoUrl.isNullOrEmpty() -> shareParam.videoUrl to "video/*"
            !shareParam.imageUrl.isNullOrEmpty() -> shareParam.imageUrl to "image/*"
            else -> {
                val cacheImagePath = ShareManager.getInstance().internalCacheImageDataFilePath
                cacheImagePath to "image/*"
            }
        }

        // Only the cache branch can reach here with an empty path, because the first two branches
        // require a non-empty URL.
        if (path.isNullOrEmpty()) {
            return Result.failure(IllegalArgumentException("Share Instagram Failed, Invalid media path"))
        }

        val uriResult = generateWrapShareUri(activity, path)
        if (!uriResult.isSuccess) {
            // Passes the same exception on, so doShare reports its message under code -4.
            return Result.failure(uriResult.exceptionOrNull()!!)
        }
        val contentUri = uriResult.getOrThrow()
        intent.type = type
        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // Limits the send to Instagram, so the chooser offers only Instagram's share targets.
        intent.setPackage("com.instagram.android")
        return Result.success(Intent.createChooser(intent, "Share to Instagram"))
    }

    /**
     * An empty path and a null Uri from getMediaUri both end as the same "Invalid media path"
     * failure.
     */
    private fun generateWrapShareUri(activity: Activity, mediaPath: String?): Result<Uri> {
        if (mediaPath.isNullOrEmpty()) return Result.failure(IllegalArgumentException("Invalid media path: $mediaPath"))
        val contentUri = ShareInternalUtility.getMediaUri(activity, mediaPath)
        return if (contentUri != null) {
            Result.success(contentUri)
        } else Result.failure(IllegalArgumentException("Invalid media path: $mediaPath"))
    }

    /**
     * After clearing, later calls do nothing until checkValid stores a new callback.
     */
    private fun sendResult(result: ShareResult) {
        mInternalCallback?.onShareResult(result)
        mInternalCallback = null
    }

    /**
     * Reports -3 when Instagram is not installed and -1 when there is no media, and returns false
     * in both cases. A param of another type passes with true.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        mInternalCallback = callback
        if (shareParam is InstagramShareParam) {
            if (!ShareInternalUtility.isAppInstalled(activity, shareParam.platform)) {
                sendResult(ShareResult.Failed(-3, "Instagram is not installed"))
                return false
            }

            // Follows the same fallback order as createShareToFeedIntent.
            if (shareParam.videoUrl.isNullOrEmpty() &&
                shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            ) {
                sendResult(ShareResult.Failed(-1, "Instagram share param is empty"))
                return false
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val result = createShareIntent(activity, shareParam as InstagramShareParam)
        // Failure and success are exclusive, so either the -4 report or the launch path runs,
        // never both.
        result.exceptionOrNull()?.let {
            sendResult(ShareResult.Failed(-4, it.message ?: "Unknown error"))
        }
        if (result.isSuccess) {
            val intent = result.getOrThrow()
            // If no activity resolves the chooser intent, the share ends with -3 instead of
            // starting.
            if (activity.packageManager.resolveActivity(intent, 0) != null) {
                activity.startActivityForResult(intent, REQUEST_CODE)
            } else {
                sendResult(ShareResult.Failed(-3, "Cannot resolve Instagram Share Intent"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        XDLogger.i("Share Instagram onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        // Other request codes are ignored and the callback stays set. RESULT_OK maps to Success,
        // RESULT_CANCELED to Cancel, and any other code to -4.
        if (requestCode == REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> sendResult(ShareResult.Success())
                Activity.RESULT_CANCELED -> sendResult(ShareResult.Cancel)
                else -> sendResult(ShareResult.Failed(-4, "Instagram share failed: resultCode $resultCode"))
            }
        }
    }

    companion object {
        //分享回调处理所需
        private const val REQUEST_CODE = 1001
    }
}
