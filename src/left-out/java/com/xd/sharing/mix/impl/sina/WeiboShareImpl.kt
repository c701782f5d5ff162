/*
 * Shares text, an image, a video and a super-group entry through the Weibo SDK. checkValid must
 * run first: it checks the configured app id and that the param has some content, then creates and
 * registers the API object with an AuthInfo, and caches the callback. doShare builds a
 * multi-message from the WeiboShareParam and passes it to the API. The reply comes back through
 * onActivityResult and is mapped to Success, Cancel or Failed(-4). Every outcome goes through
 * sendResult, which clears the cached API and callback so that each share starts from empty state.
 */
package com.xd.sharing.mix.impl.sina

import U0.a_2
import U0.d_2

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.share.c_2
import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

import java.io.File

class WeiboShareImpl : AbsShare() {

    /**
     * Set in checkValid and cleared by sendResult; doShare and onActivityResult do nothing while
     * it is null.
     */
    private var weiboApi: a_2? = null
    /**
     * Assigned only when checkValid passes, so onActivityResult reports to the caller of that
     * check.
     */
    private var callback: InternalCallback? = null

    /**
     * Tries FileUtils.getMatchedPath on the parsed URI first and falls back to the raw string. It
     * returns the path only if that file exists. An empty input, a missing file or any exception
     * gives null, and an exception is only logged.
     */
    private fun getImageMatchedPath(activity: Activity, path: String?): String? {
        if (path.isNullOrEmpty()) {
            return null
        }
        try {
            var pathStr = path
            val matchedPath = FileUtils.getMatchedPath(activity, Uri.parse(path))
            if (matchedPath != null) {
                pathStr = matchedPath
            }
            val pathFile = File(pathStr)
            if (pathFile.exists()) {
                return pathStr
            }
        } catch (e: Exception) {
            XDLogger.w("Weibo Share getImagePath error : ${e.message}")
        }
        return null
    }

    /**
     * Returns null when the path is empty or cannot be resolved to an existing file; otherwise it
     * wraps a compressed bitmap of that file.
     */
    private fun getImageObject(activity: Activity, path: String?): ImageObject? {
        if (path.isNullOrEmpty()) {
            return null
        }
        val imagePath = getImageMatchedPath(activity, path)
        if (imagePath != null) {
            val compressBitmap = BitmapUtil.compressBitmap(imagePath, 500)
            // The image object keeps its own copy of the data, so the bitmap can be released
            return ImageObject().apply {
                c(compressBitmap)
            }.also {
                if (compressBitmap != null && !compressBitmap.isRecycled) {
                    compressBitmap.recycle()
                }
            }
        }
        return null
    }

    /**
     * Delivers the result, then resets shared state. A later call that passes the now-null cached
     * callback delivers nothing, so a share reports through the cached callback at most once.
     */
    private fun sendResult(listener: InternalCallback?, result: ShareResult) {
        listener?.onShareResult(result)
        weiboApi = null
        callback = null
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing config, a missing Weibo section or an empty app id all fail here with -1.
        val appId = XDConfigManager.getInstance().xdConfig?.weiBoConfig?.appId
        if (appId.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "Weibo app_id not found, check XDConfig.json file"
                )
            )
            return false
        }
        // param
        (shareParam as? WeiboShareParam)?.let {
            // Only a WeiboShareParam is checked. It fails with -1 when the image URL,
            // ShareManager's cached image file, the video URL and the text are all empty. A param
            // of any other type skips this check.
            if (it.imageUrl.isNullOrEmpty()
                && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                && it.videoUrl.isNullOrEmpty()
                && it.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Weibo share param is empty"))
                return false
            }
        }
        // The API is created and registered before the g() check. If g() returns false, the share
        // fails with -3.
        weiboApi = d_2.a(activity)
        weiboApi?.c(
            activity, AuthInfo(activity, appId, "", "")
        )
        if (weiboApi != null && !weiboApi!!.g()) {
            sendResult(callback, ShareResult.Failed(-3, "Weibo is not installed"))
            return false
        }
        // 缓存一下回调
        this.callback = callback
        // Cached only after every check has passed, so a failed check never leaves a callback
        // behind.
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Relies on the param being a WeiboShareParam; any other type throws ClassCastException
        // here.
        val param = shareParam as WeiboShareParam
        val weiboMultiMessage = com.sina.weibo.sdk.api.a_2()
        // TextObject
        param.contentText?.let {
            // Text is attached whenever contentText is non-null, even when it is empty.
            weiboMultiMessage.b = TextObject().apply {
                h = it
            }
        }
        // ImageObject
        if (param.imageUrl.isNullOrEmpty()) {
            // An explicit imageUrl takes priority. ShareManager's cached image file is used only
            // when imageUrl is empty. If neither gives an image object, the message carries no
            // image.
            if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                val imageObject =
                    getImageObject(
                        activity,
                        ShareManager.getInstance().internalCacheImageDataFilePath
                    )
                if (imageObject != null) {
                    weiboMultiMessage.c = imageObject
                }
            }
        } else {
            val imageObject = getImageObject(activity, param.imageUrl)
            if (imageObject != null) {
                weiboMultiMessage.c = imageObject
            }
        }

        // VideoObject
        ShareInternalUtility.getMediaUri(activity, param.videoUrl)?.let {
            // A video is attached only when ShareInternalUtility resolves videoUrl to a URI.
            val videoObj = VideoSourceObject().apply {
                this.i = it
            }
            weiboMultiMessage.e = videoObj
        }
        // SuperGroupObject
        param.superGroupName?.takeIf { it.isNotEmpty() }?.let { groupName ->
            val superObj = SuperGroupObject().apply {
                // Requires a non-empty group name. Section and extras are copied as they are and
                // may be null.
                this.h = groupName
                this.i = param.superGroupSection
                this.j = param.superGroupExtras
            }
            weiboMultiMessage.f = superObj
        }
        // Sends the assembled message. The outcome is read in onActivityResult from the returned
        // Intent.
        weiboApi?.h(
            activity, weiboMultiMessage, true
        )
    }

    /**
     * requestCode and resultCode are ignored; only the Intent is passed to the API together with a
     * listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 接收微博的回调
        weiboApi?.f(
            data,
            object : c_2 {
                override fun onComplete() {
                    // 成功的回调
                    sendResult(callback, ShareResult.Success())
                }

                override fun onCancel() {
                    // 取消的回调
                    sendResult(callback, ShareResult.Cancel)
                }

                override fun onError(baseResp: T0.a_2?) {
                    // A null response still yields Failed(-4), with every field in the message
                    // printed as null.
                    val errorStr = "Weibo share failed, errorCode: ${baseResp?.a}, "+
                            "errorMsg: ${baseResp?.b}, detail: ${baseResp?.c}"
                    XDLogger.e(errorStr)
                    sendResult(
                        callback,
                        ShareResult.Failed(-4, errorStr)
                    )
                }
            }
        )
    }

}
