/*
 * Shares an image or text to the LINE app with ACTION_SEND and reports the outcome through an
 * InternalCallback. checkValid rejects the share when every content source is empty or the app is
 * not installed, and it stores the callback only when both checks pass. doShare tries imageUrl,
 * then ShareManager's cached image file path, then a text built from contentText and linkUrl, and
 * reports its own failures to the callback it is given. onActivityResult reports the final outcome
 * for the matching request code.
 */
package com.xd.sharing.mix.impl.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class LineShareImpl : AbsShare() {
    companion object {
        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"
        /**
         * Used for both image and text shares, so onActivityResult cannot tell the two apart.
         */
        private const val LINE_SHARE_IMAGE_QUEST_CODE = 7001
    }

    /**
     * Holds the callback only from a passing checkValid until the next report. sendResult sets it
     * to null after every report.
     */
    private var callback: InternalCallback?= null

    private fun isLINEAppInstalled(context: Context): Boolean {
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that case into
            // false.
            val info = context.packageManager.getPackageInfo(LINE_PACKAGE_NAME, 0)
            if (info != null) {
                return true
            }
        } catch (e: Exception) {
            // do nothing
        }
        return false
    }

    /**
     * Delivers to the callback passed in, which may not be the stored field, and always clears the
     * stored field.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    private fun shareLINEContentText(activity: Activity, contentText: String?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, contentText)
        shareIntent.type = "text/plain"
        shareIntent.setPackage(LINE_PACKAGE_NAME)
        // Passes an empty chooser title. The result returns under the same request code that image
        // shares use.
        activity.startActivityForResult(Intent.createChooser(shareIntent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }

    private fun shareLINEImage(activity: Activity, uri: Uri) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/*"
        shareIntent.setPackage(LINE_PACKAGE_NAME)
        activity.startActivityForResult(Intent.createChooser(shareIntent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        if (shareParam is LineShareParam){
            // A share needs at least one of these four sources. doShare tries the same sources in
            // order of precedence.
            val isEmpty = shareParam.imageUrl.isNullOrEmpty()
                    && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                    && shareParam.linkUrl.isNullOrEmpty()
                    && shareParam.contentText.isNullOrEmpty()
            if (isEmpty){
                sendResult(callback, ShareResult.Failed(-1, "Line share param is empty"))
                return false
            }
        }

        // Runs after the empty check, so an empty param is reported as -1 even when the app is
        // also missing.
        if (!isLINEAppInstalled(activity)){
            sendResult(callback, ShareResult.Failed(-3, "Line is not installed"))
            return false
        }
        this.callback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        try {
            val lineShareParam = shareParam as LineShareParam
            // Once an image source is present the method returns after it: a Uri that cannot be
            // made is reported as -1, and the text fields are not tried.
            if (!lineShareParam.imageUrl.isNullOrEmpty()){
                val uri = ShareInternalUtility.getMediaUri(activity, lineShareParam.imageUrl!!)
                if (uri != null){
                    shareLINEImage(activity, uri)
                } else {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl is invalid"))
                }
                return
            }
            if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()){
                val uri = ShareInternalUtility.getMediaUri(activity, ShareManager.instance.internalCacheImageDataFilePath!!)
                if (uri != null){
                    shareLINEImage(activity, uri)
                } else {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageData is invalid"))
                }
                return
            }
            if (lineShareParam.linkUrl.isNullOrEmpty()
                && lineShareParam.contentText.isNullOrEmpty()){
                sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl and imageData and linkUrl and content can not be null at the same time"))
                return
            }

            // The text is contentText and linkUrl joined by one space, or whichever one is
            // present. For example, "hello" and "link" give "hello link".
            val contentBuilder = StringBuilder()
            if (!lineShareParam.contentText.isNullOrEmpty()){
                contentBuilder.append(lineShareParam.contentText)
            }
            if (!lineShareParam.linkUrl.isNullOrEmpty()){
                if (contentBuilder.isNotEmpty()){
                    contentBuilder.append(" ")
                }
                contentBuilder.append(lineShareParam.linkUrl)
            }
            shareLINEContentText(activity, contentBuilder.toString())
        } catch (e: Exception){
            val errorMessage = "Line share failed, error: ${e.message}"
            XDLogger.e(errorMessage)
            sendResult(callback, ShareResult.Failed(-4, errorMessage))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Neither resultCode nor data is read, so any result carrying this request code is
        // reported as Success.
        if (requestCode == LINE_SHARE_IMAGE_QUEST_CODE){
            sendResult(callback, ShareResult.Success(false))
        }
    }
}
