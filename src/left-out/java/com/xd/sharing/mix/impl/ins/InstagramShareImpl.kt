/*
 * Shares a video or image to the Instagram app through an ACTION_SEND chooser and reports the
 * outcome through an InternalCallback. checkValid stores the callback and rejects the share when
 * the app is missing or no media source exists. doShare then builds the intent, preferring
 * videoUrl, then imageUrl, then ShareManager's cached image file path, and turns that path into a
 * Uri. The final result arrives in onActivityResult, matched by REQUEST_CODE, and every outcome
 * goes through sendResult, which clears the stored callback so each share reports at most once.
 */
package com.xd.sharing.mix.impl.ins

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class InstagramShareImpl : AbsShare() {

    companion object {
        /**
         * Request code handed to startActivityForResult; onActivityResult ignores any result that
         * does not carry it.
         */
        private const val REQUEST_CODE = 0x3E9
    }

    /**
     * Set by checkValid and cleared by sendResult. doShare reports through this field, not through
     * its own callback parameter.
     */
    private var mInternalCallback: InternalCallback? = null

    private fun createShareIntent(activity: Activity, shareParam: InstagramShareParam): Result<Intent> {
        return createShareToFeedIntent(activity, shareParam)
    }

    private fun createShareToFeedIntent(activity: Activity, shareParam: InstagramShareParam): Result<Intent> {
        val shareIntent = Intent(Intent.ACTION_SEND)
        val mediaUrl: String?
        val type: String?
        if (!shareParam.videoUrl.isNullOrEmpty()){
            mediaUrl = shareParam.videoUrl
            type = "video/*"
        } else {
            if (!shareParam.imageUrl.isNullOrEmpty()){
                mediaUrl = shareParam.imageUrl
                type = "image/*"
            } else {
                type = "image/*"
                mediaUrl = ShareManager.instance.internalCacheImageDataFilePath
            }
        }

        // Only the cached path can be null or empty at this point, because the other two branches
        // were taken only when their value was non-empty.
        if (mediaUrl.isNullOrEmpty()){
            return Result.failure(IllegalArgumentException("Share Instagram Failed, Invalid media path"))
        }

        val wrapUri = generateWrapShareUri(activity, mediaUrl)
        if (wrapUri.isFailure){
            return Result.failure(wrapUri.exceptionOrNull()!!)
        }

        val shareUri = wrapUri.getOrThrow()
        shareIntent.type = type
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
        // Pinning the package limits the chooser to that app's targets. If nothing resolves,
        // doShare reports -3.
        shareIntent.setPackage("com.instagram.android");
        return Result.success(Intent.createChooser(shareIntent, "Share to Instagram"))
    }

    private fun generateWrapShareUri(activity: Activity, mediaPath: String?): Result<Uri> {
        if (mediaPath.isNullOrEmpty()){
            return Result.failure(IllegalArgumentException("Invalid media path: ${mediaPath}"))
        }
        // A null from getMediaUri means the path could not become a Uri, and it is reported as a
        // failure that includes the path.
        val uri = ShareInternalUtility.getMediaUri(activity, mediaPath)
        return if (uri != null){
            Result.success(uri)
        } else {
            Result.failure(IllegalArgumentException("Invalid media path: ${mediaPath}"))
        }
    }

    private fun sendResult(result: ShareResult){
        mInternalCallback?.onShareResult(result)
        // Clearing the callback makes later calls no-ops, so a second result for the same share is
        // dropped.
        mInternalCallback = null
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        // Stored before validation so that the failures below reach the caller through sendResult.
        mInternalCallback = callback

        if (shareParam is InstagramShareParam){
            if (!ShareInternalUtility.isAppInstalled(activity, shareParam.getPlatform())){
                sendResult(ShareResult.Failed(-3, "Instagram is not installed"))
                return false
            }
            // Checks the same three sources that createShareToFeedIntent tries. When all three are
            // empty, no media path can be built.
            val isEmpty = shareParam.videoUrl.isNullOrEmpty()
                    && shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
            if (isEmpty) {
                sendResult(ShareResult.Failed(-1, "Instagram share param is empty"))
                return false
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val shareIntentResult = createShareIntent(activity, shareParam as InstagramShareParam)
        // A failed Result is reported as -4 with its exception message, and the isSuccess check
        // below then starts nothing.
        shareIntentResult.exceptionOrNull()?.let {
            sendResult(ShareResult.Failed(-4, it.message?: "Unknown error"))
        }

        if (shareIntentResult.isSuccess){
            val shareIntent = shareIntentResult.getOrThrow()
            // Resolving first avoids calling startActivityForResult on an intent that no activity
            // can handle.
            val resolveActivity = activity.packageManager.resolveActivity(shareIntent, 0)
            if (resolveActivity != null){
                activity.startActivityForResult(shareIntent, REQUEST_CODE)
            } else {
                sendResult(ShareResult.Failed(-3, "Cannot resolve Instagram Share Intent"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        XDLogger.i("Share Instagram onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        if (requestCode == REQUEST_CODE){
            // RESULT_OK maps to Success, RESULT_CANCELED to Cancel, and any other code to -4 with
            // the code in the message.
            when(resultCode){
                Activity.RESULT_OK -> sendResult(ShareResult.Success(false))
                Activity.RESULT_CANCELED -> sendResult(ShareResult.Cancel)
                else -> {
                    sendResult(ShareResult.Failed(-4, "Instagram share failed: resultCode $resultCode"))
                }
            }
        }
    }
}
