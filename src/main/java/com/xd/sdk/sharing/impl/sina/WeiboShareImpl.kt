/*
 * Shares content to Weibo through the Weibo SDK in three steps. checkValid reads the app id from
 * config, rejects a request that has no content, creates and registers the API object, checks that
 * the Weibo app is installed and stores the callback. doShare then builds a multi-message from the
 * text, image, video and super-group fields and hands it to the SDK. onActivityResult passes the
 * returned intent to the SDK, whose cancel, complete or error callback goes through sendResult.
 * sendResult clears the stored API and callback, so checkValid must run again before the next
 * share.
 */
package com.xd.sdk.sharing.impl.sina

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

import java.io.File

class WeiboShareImpl : AbsShare() {

    /**
     * Set in checkValid and cleared by sendResult; while it is null, doShare and onActivityResult
     * do nothing through it.
     */
    private var weiboApi:IWBAPI? = null
    /**
     * Stored only when checkValid succeeds, and read by the SDK result callbacks in
     * onActivityResult.
     */
    private var callback:InternalCallback? = null

    /**
     * Turns a Uri string or plain path into an existing local file path. Returns null for empty
     * input, for a path whose file does not exist, or when parsing throws, in which case the error
     * is logged.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl:String?): String? {
        // 参数检查
        if (imageUrl.isNullOrEmpty()) {
            return null
        }
        try {
            val tempUri = Uri.parse(imageUrl)
            val matchedPath = FileUtils.getMatchedPath(activity, tempUri)
            // When FileUtils finds no match, the raw string is tried as a file path, so a plain
            // absolute path still works.
            val result = matchedPath ?: imageUrl
            val file = File(result)
            return if (!file.exists()) {
                null
            } else result
        } catch (e: Exception) {
            XDLogger.w("Weibo Share getImagePath error : ${e.message}")
        }
        return null
    }

    /**
     * Returns null when the path is empty or does not resolve to an existing file, so callers
     * simply leave the image out.
     */
    private fun getImageObject(activity: Activity, imagePath:String?): ImageObject? {
        if (imagePath.isNullOrEmpty()) {
            return null
        }
        val tempPath = getImageMatchedPath(activity, imagePath)
        var bitmap:Bitmap? = null
        val imageObject: ImageObject? = if (tempPath != null) {
            bitmap = BitmapUtil.compressBitmap(tempPath, 500)
            val obj = ImageObject()
            obj.setImageData(bitmap)
            obj
        } else {
            null
        }
        // The bitmap is recycled right after setImageData, so it is used only during that call.
        if (bitmap != null) {
            //回收bitmap空间
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        return imageObject
    }

    /**
     * Clears both fields even when the callback passed in is null, so a failed or finished share
     * always leaves no state behind.
     */
    private fun sendResult(callback: InternalCallback?, shareResult: ShareResult) {
        callback?.onShareResult(shareResult)
        weiboApi = null
        this.callback = null
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Without an app id the share fails with code -1 before any SDK object is created.
        val appId = XDConfigManager.getInstance().xdConfig?.weiBoConfig?.appId
        if (!appId.isNullOrEmpty()) {
            // The empty-content check applies only to a WeiboShareParam. It fails with -1 only
            // when the image URL, cached image path, video URL and text are all empty; text alone,
            // for example, is enough to pass.
            if (shareParam is WeiboShareParam) {
                val imageUrl = shareParam.imageUrl
                if (imageUrl.isNullOrEmpty()) {
                    val imageDataFilePath = ShareManager.getInstance().internalCacheImageDataFilePath
                    if (imageDataFilePath.isNullOrEmpty()) {
                        val videoUrl = shareParam.videoUrl
                        if (videoUrl.isNullOrEmpty()) {
                            val contentText = shareParam.contentText
                            if (contentText.isNullOrEmpty()) {
                                sendResult(
                                    callback,
                                    ShareResult.Failed(-1,
                                        "Weibo share param is empty")
                                )
                                return false
                            }
                        }
                    }
                }
            }

            weiboApi = WBAPIFactory.createWBAPI(activity)
            weiboApi?.registerApp(
                activity,AuthInfo(activity,appId,"","")
            )
            // Code -3 means Weibo is not installed. If createWBAPI returned null, this check is
            // skipped and validation still succeeds.
            if (weiboApi != null && !weiboApi!!.isWBAppInstalled()) {
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -3,
                        "Weibo is not installed"
                    )
                )
                return false
            }
            this.callback = callback
            return true
        } else {
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "Weibo app_id not found, check XDConfig.json file"
                )
            )
            return false
        }

    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Requires a WeiboShareParam; any other type makes this cast throw.
        val param = shareParam as WeiboShareParam
        val shareMessage = WeiboMultiMessage()
        val contentText = param.contentText
        // Text is attached whenever it is non-null, including an empty string.
        if (contentText != null) {
            val obj = TextObject()
            obj.text = contentText
            shareMessage.textObject = obj
        }

        val imageUrl = param.imageUrl
        // An explicit image URL takes precedence, and the cached image file is used only when the
        // URL is empty. If the chosen image fails to resolve, the message is sent without an
        // image.
        if (imageUrl.isNullOrEmpty()) {
            //取缓存图
            val imageDataFilePath = ShareManager.getInstance().internalCacheImageDataFilePath
            if (!imageDataFilePath.isNullOrEmpty()) {
                val obj = getImageObject(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                if (obj != null) {
                    shareMessage.imageObject = obj
                }
            }
        } else {
            val obj = getImageObject(activity, param.imageUrl)
            if (obj != null) {
                shareMessage.imageObject = obj
            }
        }
        //Video
        val videoUrl = param.videoUrl
        // Video is attached only when getMediaUri returns a Uri.
        val uri = ShareInternalUtility.getMediaUri(activity, videoUrl)
        if (uri != null) {
            val obj = VideoSourceObject()
            obj.videoPath = uri
            shareMessage.videoSourceObject = obj
        }
        //SuperGroup
        var sgName:String? = null
        val superGroupName = param.superGroupName
        // The super-group object needs a non-empty name; section and extras are copied as they are
        // and may be null.
        if (!superGroupName.isNullOrEmpty()) {
            sgName = superGroupName
        }
        if (sgName != null) {
            val obj = SuperGroupObject()
            obj.sgName = sgName
            obj.secName = param.superGroupSection
            obj.sgExtParam = param.superGroupExtras
            shareMessage.superGroupObject = obj
        }
        // The outcome does not return here; it arrives later through onActivityResult.
        weiboApi?.shareMessage(activity,shareMessage,true)
    }

    /**
     * requestCode and resultCode are ignored and only the intent is handed to the SDK. Each branch
     * ends in sendResult, so any outcome resets the state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        weiboApi?.doResultIntent(data, object : WbShareCallback {
            override fun onCancel() {
                sendResult(callback,ShareResult.Cancel)
            }

            override fun onComplete() {
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(uiError: UiError?) {
                // A null uiError still produces a message, with the text "null" in each field.
                val errorMsg = "Weibo share failed, errorCode: ${uiError?.errorCode}, " +
                        "errorMsg: ${uiError?.errorMessage}, detail: ${uiError?.errorDetail}"
                XDLogger.e(errorMsg)
                sendResult(callback,ShareResult.Failed(
                    -4,
                    errorMsg
                ))
            }
        })
    }
}
