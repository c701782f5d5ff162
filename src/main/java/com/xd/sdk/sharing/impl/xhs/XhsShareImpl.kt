/*
 * Shares a note to XHS through its share SDK. checkValid screens the request: it requires an XHS
 * app id in the XD config, at least one media source for an XhsShareParam and an installed XHS
 * app, reports any failure through the callback, and then registers the app with the SDK. doShare
 * installs a result listener on XhsShareSdk, assembles an XhsNote from the parameter's title,
 * text, video and image, and hands it to the SDK. The listener turns SDK outcomes into ShareResult
 * values, and release() removes it again once an outcome arrives.
 */
package com.xd.sdk.sharing.impl.xhs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean
import java.io.File

class XhsShareImpl : AbsShare() {

    override fun checkValid(
            activity: Activity,
            shareParam: ISharePlatformParam,
            callback: InternalCallback
    ): Boolean {
        val xhsAppId = XDConfigManager.getInstance().xdConfig?.xhsConfig?.appId
        // Error code -1 covers both a missing app id and empty media; -3 marks a missing XHS app
        // and -4 an SDK share failure.
        if (xhsAppId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "XHS app_id not found, check XDConfig.json file"))
            return false
        }
        if (shareParam is XhsShareParam) {
            shareParam.also {
                // Any one of image URL, cached image file path or video URL is enough; the share
                // is rejected only when all three are null or empty. Parameters of other types
                // skip this check.
                if (it.imageUrl.isNullOrEmpty()
                        && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                        && it.videoUrl.isNullOrEmpty()
                ) {
                    callback.onShareResult(
                            ShareResult.Failed(
                                    -1,
                                    "XHS share param is empty"
                            )
                    )
                    return false
                }
            }
        }
        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            callback.onShareResult(ShareResult.Failed(-3, "XHS is not installed"))
            return false
        }
        // The registration outcome is only logged, and checkValid returns true whichever callback
        // fires. The FileProvider authority comes from the host package name, e.g.
        // com.example.game.fileprovider for package com.example.game.
        XhsShareSdk.registerApp(
                activity, xhsAppId, XhsShareGlobalConfig()
                .setEnableLog(EnvHelper.isLogDebuggable())
                .setClearCacheWhenShareComplete(true)
                .setFileProviderAuthority("${activity.packageName}.fileprovider"),
                object : XhsShareRegisterCallback {
                    override fun onSuccess() {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("Share XHS register success")
                        }
                    }

                    override fun onError(errorCode: Int, errorMessage: String?, exception: Exception?) {
                        XDLogger.e("Share XHS register failed, code: $errorCode, msg: $errorMessage, exception: $exception")
                    }
                })
        return true
    }

    override fun doShare(
            activity: Activity,
            shareParam: ISharePlatformParam,
            callback: InternalCallback
    ) {
        // The listener is set before shareNote so no outcome is missed; each handler below ends
        // with release().
        XhsShareSdk.setShareCallback(object : XhsShareCallback {
            override fun onError2(
                    sessionId: String,
                    newErrorCode: Int,
                    oldErrorCode: Int,
                    errorMsg: String,
                    throwable: Throwable?
            ) {
                XDLogger.e("Share XHS onError2 sessionId:${sessionId}, newErrorCode:${newErrorCode}, oldErrorCode:${oldErrorCode}, errorMsg:${errorMsg}, throwable:${throwable}")
                // Only the SDK's cancel code becomes Cancel; any other newErrorCode is reported as
                // Failed(-4) with the SDK code and message in the text.
                if (newErrorCode == ERROR_CODE_SHARE_CANCEL) {
                    callback.onShareResult(ShareResult.Cancel)
                } else {
                    callback.onShareResult(
                            ShareResult.Failed(-4, "XHS share failed, code: $newErrorCode, msg: $errorMsg")
                    )
                }
                release()
            }

            @Deprecated("Deprecated in Java")
            override fun onError(
                    sessionId: String,
                    errorCode: Int,
                    errorMessage: String,
                    throwable: Throwable?
            ) {
                // This deprecated variant reports nothing to the caller and only removes the
                // listener; failures reach the caller through onError2.
                release()
            }

            override fun onSuccess(sessionId: String?) {
                XDLogger.i("Share XHS sessionId:${sessionId} success")
                callback.onShareResult(ShareResult.Success())
                release()
            }
        })
        // The cast needs an XhsShareParam; any other parameter type throws ClassCastException
        // here.
        val xhsShareParam = shareParam as XhsShareParam
        val xhsNote = XhsNote()
        xhsNote.title = xhsShareParam.title
        xhsNote.content = xhsShareParam.contentText
        xhsShareParam.videoUrl?.run {
            // A local path is used when the URL resolves to an existing file; otherwise the raw
            // string goes to the SDK unchanged.
            xhsNote.videoInfo = XhsVideoInfo(XhsVideoResourceBean.fromUrl(getMediaMatchedPath(activity, this) ?: this))
        }
        // The explicit image URL wins over the cached image file, which is used only when imageUrl
        // is null or empty; if both are empty no image is set. A video and an image can both end
        // up on the same note.
        if (xhsShareParam.imageUrl.isNullOrEmpty().not()) {
            val imageInfo =
                    arrayListOf(XhsImageResourceBean.fromUrl(getMediaMatchedPath(activity, xhsShareParam.imageUrl) ?: xhsShareParam.imageUrl))
            xhsNote.imageInfo = XhsImageInfo(imageInfo)
        } else if (ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty().not()) {
            val imageInfo =
                    arrayListOf(XhsImageResourceBean.fromUrl(ShareManager.getInstance().internalCacheImageDataFilePath))
            xhsNote.imageInfo = XhsImageInfo(imageInfo)
        }
        XhsShareSdk.shareNote(activity, xhsNote)
    }

    /**
     * Returns a path to an existing local file, or null. FileUtils.getMatchedPath is tried first,
     * and when it gives null the URL string itself is treated as a path. For example, a URL that
     * resolves to nothing and names no file yields null, so the caller falls back to the original
     * URL; any exception during parsing or lookup is logged and also yields null.
     */
    private fun getMediaMatchedPath(activity: Activity, url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return try {
            var path = FileUtils.getMatchedPath(activity, Uri.parse(url))
            if (path == null) {
                path = url
            }
            val file = File(path)
            if (file.exists()) {
                return path
            }
            null
        } catch (e: Exception) {
            XDLogger.w("Xhs Share getImagePath error : ${e.message}")
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Detaches this share's listener from XhsShareSdk; each outcome handler in doShare calls it.
     */
    internal fun release(){
        XhsShareSdk.setShareCallback(null)
    }
    companion object{
        /**
         * Compared against newErrorCode in onError2 to tell a user cancel apart from a real
         * failure.
         */
        private const val ERROR_CODE_SHARE_CANCEL = -20400003
    }
}
