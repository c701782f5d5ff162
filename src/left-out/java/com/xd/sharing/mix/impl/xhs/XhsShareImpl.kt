/*
 * Shares a note (title, text, and an image and/or a video) to the Xiaohongshu app through its
 * share SDK. checkValid rejects the share and reports through the callback when no app id is
 * configured, when no media source exists, or when the app is not installed. Otherwise it
 * registers with the SDK before returning true. doShare does not register, so it relies on that
 * earlier step. It installs an SDK-wide result callback, builds an XhsNote from the param and
 * hands it to the SDK. Media strings are resolved to existing local files where possible, falling
 * back to the raw string. Every handled SDK outcome clears the global callback through release.
 */
package com.xd.sharing.mix.impl.xhs

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean

import java.io.File

/**
 * XhsShareImpl is the implementation of the sharing mechanism for the Xiaohongshu (Red) platform.
 * It handles the registration and configuration of the share SDK, as well as the actual sharing action.
 * This class extends [AbsShare] to provide specific behavior for XHS sharing.
 */
class XhsShareImpl : AbsShare() {

    /**
     * Retrieves the file path of the media file, ensuring that it matches and exists.
     * If the media path is invalid, it returns null.
     *
     * @param activity The activity from which the method is called.
     * @param path The path to the media file.
     * @return The file path if it exists, otherwise null.
     */
    private fun getMediaMatchedPath(activity: Activity, path: String?): String? {
        // Null or empty input returns null at once, so callers fall back to the raw string.
        if (path == null || path.isEmpty()) {
            return null
        }
        try {
            // Get the matched path for the media
            val matchedPath = FileUtils.getMatchedPath(activity, Uri.parse(path))
            // When getMatchedPath yields null, the original string is tested as a file path: an
            // existing "/data/x.png" is returned unchanged, while a remote URL normally fails the
            // exists() check and gives null.
            val targetPath = matchedPath ?: path
            return if (File(targetPath).exists()) targetPath else null
        } catch (e: Exception) {
            // Logging the error if there is an issue with retrieving the media path
            XDLogger.w("Xhs Share getImagePath error : ${e.message}")
        }
        // Reached only after an exception, which is logged as a warning and not rethrown.
        return null
    }

    /**
     * Releases any resources related to the sharing callback.
     * This method clears the share callback.
     */
    private fun release() {
        // Clearing the SDK-wide callback drops the reference to the anonymous callback and,
        // through it, to the finished share's InternalCallback.
        XhsShareSdk.setShareCallback(null)
    }

    /**
     * Validates the sharing parameters before proceeding.
     * Ensures that the necessary share parameters are provided and that the Xhs app is installed.
     *
     * @param activity The activity from which the share is being triggered.
     * @param shareParam The parameters for the share operation.
     * @param callback The callback for reporting the result of the share operation.
     * @return True if the parameters are valid, false otherwise.
     */
    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Retrieve the app ID from the XDConfig
        val appId = XDConfigManager.getInstance().xdConfig?.xhsConfig?.appId
        // Checked first because registration needs it; a missing config or app id fails with code
        // -1 before any other check.
        if (appId.isNullOrEmpty()) {
            // If app ID is missing, send failure result and return false
            callback.onShareResult(
                ShareResult.Failed(
                    -1,
                    "XHS app_id not found, check XDConfig.json file"
                )
            )
            return false
        }
        // Only an XhsShareParam is inspected; other param types skip this media check.
        if (shareParam is XhsShareParam) {
            // Validate that either an image or a video URL is present
            val imageUrl = shareParam.imageUrl
            val videoUrl = shareParam.videoUrl
            // Fails only when all three sources are empty. For example, with no imageUrl and no
            // videoUrl, a non-empty cached image path still passes, because doShare falls back to
            // that cache.
            if (imageUrl.isNullOrEmpty() && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() && videoUrl.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1, "XHS share param is empty"))
                return false
            }
        }
        // Check if Xhs is installed on the device
        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            // If Xhs is not installed, send failure result and return false
            callback.onShareResult(ShareResult.Failed(-3, "XHS is not installed"))
            return false
        }
        // Register the app with the Xhs SDK using the provided app ID and configuration
        XhsShareSdk.registerApp(
            activity,
            appId,
            XhsShareGlobalConfig()
                .setEnableLog(EnvHelper.isLogDebuggable())
                .setClearCacheWhenShareComplete(true)
                .setFileProviderAuthority(activity.packageName + ".fileprovider"),
            object : XhsShareRegisterCallback {
                // The registration outcome only reaches the log. It is never passed to the share
                // callback, and checkValid returns true whatever it reports.
                override fun onSuccess() {
                    // Log success if debug mode is enabled
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("Share XHS register success")
                    }
                }

                // A registration failure is logged as an error only; no ShareResult is sent from
                // here.
                override fun onError(code: Int, msg: String?, exception: Exception?) {
                    // Log any errors encountered during registration
                    XDLogger.e("Share XHS register failed, code: $code, msg: $msg, exception: $exception")
                }

            })
        // Returned once registerApp has been called with cache clearing on completion and, as
        // FileProvider authority, the host package name plus ".fileprovider".
        return true
    }

    /**
     * Executes the actual sharing operation for Xhs with the given parameters.
     * Sets the callback to handle share results and shares the content (image and/or video).
     *
     * @param activity The activity from which the share is being triggered.
     * @param shareParam The parameters for the share operation.
     * @param callback The callback for reporting the result of the share operation.
     */
    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Set the callback for handling the share result
        XhsShareSdk.setShareCallback(object : XhsShareCallback {
            // Cancel and failure are told apart by newErrorCode alone; oldErrorCode and sessionId
            // are only logged.
            override fun onError2(
                sessionId: String,
                newErrorCode: Int,
                oldErrorCode: Int,
                errorMsg: String,
                throwable: Throwable?
            ) {
                // Log the error and return the result based on error code
                XDLogger.e("Share XHS onError2 sessionId:$sessionId, newErrorCode:$newErrorCode, oldErrorCode:$oldErrorCode, errorMsg:$errorMsg, throwable:$throwable")
                when (newErrorCode) {
                    // Compared with the user-cancel code kept in the companion object; a match
                    // becomes ShareResult.Cancel rather than a failure with code -4.
                    ERROR_CODE_SHARE_CANCEL -> {
                        // If user cancels the share, report the cancel result
                        callback.onShareResult(ShareResult.Cancel)
                    }
                    else -> {
                        // If there's an error, report the failure
                        callback.onShareResult(
                            ShareResult.Failed(
                                -4,
                                "XHS share failed, code: $newErrorCode, msg: $errorMsg"
                            )
                        )
                    }
                }
                // Cleared after the result is delivered, so this callback serves one share only.
                release()
            }

            // This legacy hook reports nothing to the InternalCallback; it only clears the SDK
            // callback.
            @Deprecated("Deprecated in Java")
            override fun onError(
                sessionId: String,
                errorCode: Int,
                errorMessage: String,
                throwable: Throwable?
            ) {
                release()
            }

            override fun onSuccess(sessionId: String?) {
                // Log success and report successful share
                XDLogger.i("Share XHS sessionId:$sessionId success")
                // Success carries nothing from the SDK except the sessionId, which is only logged.
                callback.onShareResult(ShareResult.Success())
                release()
            }
        })
        // Precondition: the param must be an XhsShareParam, or this cast throws
        // ClassCastException.
        val xhsShareParam = shareParam as XhsShareParam
        val dataBean = XhsNote()
        dataBean.title = xhsShareParam.title
        // contentText and imageUrl come from AbsShareParam, since XhsShareParam itself declares
        // only videoUrl and title.
        dataBean.content = xhsShareParam.contentText
        // If video URL is provided, add video info to the share note
        xhsShareParam.videoUrl?.let { url ->
            val videoFilePath = getMediaMatchedPath(activity, url)
            // When no existing local file is found, the original video string is handed to the SDK
            // as it is.
            val videoBean = XhsVideoResourceBean.fromUrl(videoFilePath ?: url)
            dataBean.videoInfo = XhsVideoInfo(videoBean)
        }
        // If image URL is provided or cached data is available, add image info to the share note
        if (!xhsShareParam.imageUrl.isNullOrEmpty()) {
            // imageUrl takes precedence over the cached image, and the cache path is used only
            // when imageUrl is null or empty; a note may carry both a video and one image.
            val imageFilePath = getMediaMatchedPath(activity, xhsShareParam.imageUrl)
            val imageInfo =
                arrayListOf(XhsImageResourceBean.fromUrl(imageFilePath ?: xhsShareParam.imageUrl))
            dataBean.imageInfo = XhsImageInfo(imageInfo)
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            // Fallback to the image file path held by ShareManager, which is passed without the
            // file-existence check applied to imageUrl.
            val imageInfo = arrayListOf(
                XhsImageResourceBean.fromUrl(
                    ShareManager.getInstance().internalCacheImageDataFilePath
                )
            )
            dataBean.imageInfo = XhsImageInfo(imageInfo)
        }
        // Trigger the share action
        XhsShareSdk.shareNote(activity, dataBean)
    }

    /**
     * Handles the result of the activity when the user interacts with the share process.
     * In this implementation, no specific action is required for activity results.
     *
     * @param requestCode The request code for the activity result.
     * @param resultCode The result code returned by the activity.
     * @param data The data returned by the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Holds the cancel code that onError2 compares against newErrorCode, as the SDK reports it.
     */
    companion object {
        // The error code for when the user cancels the sharing operation
        private const val ERROR_CODE_SHARE_CANCEL = -20400003
    }

}
