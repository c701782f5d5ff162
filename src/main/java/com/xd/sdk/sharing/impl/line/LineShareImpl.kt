/*
 * Shares an image or text to the LINE app by starting an ACTION_SEND chooser limited to LINE's
 * package, and reports the outcome through an InternalCallback. checkValid must run before
 * doShare: it rejects an empty parameter set or a missing LINE install, and only on success keeps
 * the callback in a field for onActivityResult. doShare picks what to send and launches the
 * activity for a result, or reports a failure. Every result goes through sendResult, which also
 * clears the stored callback so a later activity result has nothing left to notify.
 */
package com.xd.sdk.sharing.impl.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class LineShareImpl : AbsShare() {

    companion object {
        /**
         * The image and text shares both launch with this request code, so onActivityResult
         * handles them both.
         */
        private const val LINE_SHARE_IMAGE_QUEST_CODE = 7001

        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"
    }

    /**
     * Set only by a passing checkValid and cleared by every sendResult; it stays null while no
     * share is pending.
     */
    private var callback : InternalCallback? = null

    /**
     * Any resultCode on this request code, including a cancelled chooser, is reported as Success,
     * and data is not inspected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != LINE_SHARE_IMAGE_QUEST_CODE) {
            return
        }
        sendResult(callback, ShareResult.Success())
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // The empty check applies only to LineShareParam. Any other type passes here, and the cast
        // in doShare then throws, which is reported as error -4.
        if (shareParam is LineShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
                && shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Line share param is empty"))
                return false
            }
        }
        if (!isLINEAppInstalled(activity)) {
            sendResult(callback, ShareResult.Failed(-3, "Line is not installed"))
            return false
        }
        this.callback = callback
        return true
    }

    /**
     * Content is chosen in priority order: imageUrl, then the image cached by ShareManager, then
     * text. An image always wins over text, so linkUrl and contentText are dropped whenever either
     * image source is set.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        try {
            val param = shareParam as LineShareParam
            if (param.imageUrl.isNullOrEmpty() == false) {
                // A path that getMediaUri cannot turn into a Uri fails with -1 rather than falling
                // through to the cached image or the text.
                val mediaUri = ShareInternalUtility.getMediaUri(activity, param.imageUrl)
                    ?: run {
                        sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl is invalid"))
                        return
                    }
                shareLINEImage(activity, mediaUri)
                return
            } else if (ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() == false) {
                val mediaUri = ShareInternalUtility.getMediaUri(activity,
                    ShareManager.getInstance().internalCacheImageDataFilePath)
                    ?: run {
                        sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageData is invalid"))
                        return
                    }
                shareLINEImage(activity, mediaUri)
                return
            } else if (param.linkUrl.isNullOrEmpty() && param.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl and imageData and linkUrl and content can not be null at the same time"))
                return
            } else {
                // The text is contentText, then a single space, then linkUrl. For example, "Hi"
                // and "L" give "Hi L", while only "L" gives "L" with no leading space.
                val stringBuilder = StringBuilder()
                if (param.contentText.isNullOrEmpty() == false) {
                    stringBuilder.append(param.contentText)
                }
                if (param.linkUrl.isNullOrEmpty() == false) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(" ")
                    }
                    stringBuilder.append(param.linkUrl)
                }
                shareLINEContentText(activity, stringBuilder.toString())
                return
            }
        } catch (e: Exception) {
            val msg = "Line share failed, error: ${e.message}"
            XDLogger.e(msg)
            sendResult(callback, ShareResult.Failed(-4, msg))
        }
    }

    /**
     * Clears the stored field even when the callback passed in is a different object, so each call
     * ends the pending share.
     */
    private fun sendResult(callback : InternalCallback?, result : ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    private fun isLINEAppInstalled(context: Context): Boolean {
        try {
            // getPackageInfo throws when the package is absent. The empty catch turns that, or any
            // other exception, into false.
            val appInfo = context.packageManager.getPackageInfo(LINE_PACKAGE_NAME, 0)
            if (null != appInfo) {
                return true
            }
        } catch (e: Exception) {
        }
        return false

    }

    private fun shareLINEImage(activity: Activity, imageUri : Uri) {
        val lineIntent = Intent()
        lineIntent.action = Intent.ACTION_SEND
        lineIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        lineIntent.type = "image/*"
        lineIntent.setPackage("jp.naver.line.android")
        // Uses startActivityForResult so that the chooser's return comes back through
        // onActivityResult with the request code above.
        activity.startActivityForResult(Intent.createChooser(lineIntent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }

    private fun shareLINEContentText(activity: Activity, content : String) {
        val lineIntent = Intent()
        lineIntent.action = Intent.ACTION_SEND
        lineIntent.putExtra(Intent.EXTRA_TEXT, content)
        lineIntent.type = "text/plain"
        lineIntent.setPackage("jp.naver.line.android")
        activity.startActivityForResult(Intent.createChooser(lineIntent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }
}
