/*
 * Shares to QQ chats or to the QZone scene by building a Bundle of request keys and handing it to
 * tencentInstance, which comes from d_2. checkValid must run before doShare, because it is what
 * creates tencentInstance and qqShareListener; without it, every call on tencentInstance is
 * skipped by the safe call. doShare then picks share2QQ or share2QZone by sceneType. Outcomes come
 * back through qqShareListener, which onActivityResult also passes to d_2.L, and sendResult
 * reports each one and clears both fields. When the caller gives no image or thumbnail, the files
 * cached in ShareManager are used instead.
 */
package com.xd.sharing.mix.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.tencent.tauth.c_2
import com.tencent.tauth.d_2
import com.tencent.tauth.e_2
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager

import java.io.File

internal class QQShareImpl : AbsShare() {
    /**
     * Created in checkValid and set back to null by sendResult; every use goes through a safe
     * call, so a share made while it is null does nothing.
     */
    private var tencentInstance: d_2? = null
    /**
     * Built in checkValid around the caller's callback; it is also handed to d_2.L in
     * onActivityResult, where it is null once sendResult has run.
     */
    private var qqShareListener: c_2? = null

    /**
     * Turns a URI string into a path to a file that exists, or null. FileUtils.getMatchedPath
     * resolves the URI, and if it yields null the raw string is tried as a path. For example, a
     * plain /sdcard/a.png that getMatchedPath does not match is checked directly with File.exists.
     * Null or empty input, a missing file, or any exception (logged as a warning) all give null.
     */
    private fun getImageMatchedPath(activity: Activity, uriString: String?): String? {
        if (!uriString.isNullOrEmpty()) {
            try {
                val uri = Uri.parse(uriString)
                val path = FileUtils.getMatchedPath(activity, uri)
                val imagePath = path ?: uriString
                val imageFile = File(imagePath)
                return if (imageFile.exists()) {
                    imagePath
                } else {
                    null
                }
            } catch (e: java.lang.Exception) {
                XDLogger.w("QQ Share getImagePath error : ${e.message}")
            }
        }
        return null
    }

    /**
     * Reports to the callback and then drops tencentInstance and qqShareListener, so a later share
     * needs checkValid again to get new ones.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        tencentInstance = null
        qqShareListener = null
    }

    /**
     * Picks the chat request in this order: the caller's imageUrl, then ShareManager's cached
     * image file, then a link. It fails with -4 when there is neither an image nor a link. Only
     * that failure calls sendResult here; success, cancel and error arrive later through
     * qqShareListener.
     */
    private fun share2QQ(activity: Activity, param: QQShareParam, callback: InternalCallback) {
        if (param.imageUrl.isNullOrEmpty()) {
            // 如果图片为空，则取ShareManager缓存的图片文件
            if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                val params = Bundle().apply {
                    putInt("req_type", 5)
                    putString("imageLocalUrl", ShareManager.instance.internalCacheImageDataFilePath)
                }
                tencentInstance?.g0(activity, params, qqShareListener)
                return
            }
            // 如果ShareManager图片也为空，则分享链接
            if (param.linkUrl.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-4, "QQ Session only supports 'link sharing' or 'image sharing'"))
                return
            } else {
                val params = Bundle().apply {
                    putInt("req_type", 1)
                    putString("targetUrl", param.linkUrl)
                    putString("title", param.linkTitle)
                    putString("summary", param.linkSummary)
                    // The thumbnail is optional: with no linkThumbUri the cached thumbnail file is
                    // used if there is one, and a linkThumbUri that resolves to no file just
                    // leaves imageUrl out.
                    if (param.linkThumbUri.isNullOrEmpty()) {
                        // 如果缩略图为空，则取ShareManager缓存的缩略图文件
                        if (!ShareManager.instance.internalCacheThumbDataFilePath.isNullOrEmpty()) {
                            putString("imageUrl", ShareManager.instance.internalCacheThumbDataFilePath)
                        }
                    } else {
                        getImageMatchedPath(activity, param.linkThumbUri)?.let {
                            putString("imageUrl", it)
                        }
                    }
                }
                tencentInstance?.g0(activity, params, qqShareListener)
                return
            }
        }
        // If getImageMatchedPath finds no file, the raw imageUrl is still sent, so a path that
        // does not exist is passed on unchanged.
        val params = Bundle().apply {
            putInt("req_type", 5)
            putString("imageLocalUrl",
                    getImageMatchedPath(activity, param.imageUrl) ?: param.imageUrl)
        }
        tencentInstance?.g0(activity, params, qqShareListener)
    }

    /**
     * The QZone fallback order is imageUrl, then the cached image, then videoUrl, then linkUrl,
     * and finally contentText alone. Unlike share2QQ it takes no callback, so every outcome, the
     * text-only case included, is reported only through qqShareListener.
     */
    private fun share2QZone(activity: Activity, param: QQShareParam) {
        if (param.imageUrl.isNullOrEmpty()) {
            // 如果图片为空，则取ShareManager缓存的图片文件
            if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                val params = Bundle().apply {
                    putInt("req_type", 3)
                    putString("summary", param.contentText)
                    // The cached path goes in a one-element list, because in this scene imageUrl
                    // is put as a string list rather than the single string share2QQ uses.
                    putStringArrayList("imageUrl", arrayListOf(ShareManager.instance.internalCacheImageDataFilePath))
                }
                tencentInstance?.N(activity, params, qqShareListener)
                return
            }
            // 如果ShareManager图片为空，则分享视频
            if (param.videoUrl.isNullOrEmpty()) {
                // 如果视频为空，则分享链接
                if (param.linkUrl.isNullOrEmpty()) {
                    // 如果分享的链接为空，则分享描述文本
                    val params = Bundle().apply {
                        putInt("req_type", 3)
                        putString("summary", param.contentText)
                    }
                    tencentInstance?.N(activity, params, qqShareListener)
                } else {
                    // This link request goes through h0, while every other QZone branch calls N.
                    val params = Bundle().apply {
                        putInt("req_type", 1)
                        putString("targetUrl", param.linkUrl)
                        putString("title", param.linkTitle)
                        putString("summary", param.linkSummary)
                        if (param.linkThumbUri.isNullOrEmpty()) {
                            // 如果缩略图为空，则取ShareManager缓存的缩略图文件
                            if (!ShareManager.instance.internalCacheThumbDataFilePath.isNullOrEmpty()) {
                                putStringArrayList("imageUrl", arrayListOf(ShareManager.instance.internalCacheThumbDataFilePath))
                            }
                        } else {
                            getImageMatchedPath(activity, param.linkThumbUri)?.let {
                                putStringArrayList("imageUrl", arrayListOf(it))
                            }
                        }
                    }
                    tencentInstance?.h0(activity, params, qqShareListener)
                }
            } else {
                val params = Bundle().apply {
                    putInt("req_type", 4)
                    putString("videoPath", param.videoUrl)
                }
                tencentInstance?.N(activity, params, qqShareListener)
            }
        } else {
            // Same fallback as in share2QQ: if no matching file is found, the raw imageUrl goes
            // into the list.
            val params = Bundle().apply {
                putInt("req_type", 3)
                putString("summary", param.contentText)
                putStringArrayList("imageUrl",
                        arrayListOf(getImageMatchedPath(activity, param.imageUrl) ?: param.imageUrl))
            }
            tencentInstance?.N(activity, params, qqShareListener)
        }
    }

    /**
     * Checks in a fixed order: the app id from XDConfig, then the parameter content, then instance
     * creation and the install check, and only then does it set the listener. Each failure reports
     * -1 or -3 straight to the callback and returns false, leaving qqShareListener unset. The
     * parameter checks apply only when shareParam is a QQShareParam.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam,
                            callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.qqConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1,
                    "QQ app_id not found, check XDConfig.json file"))
            return false
        }
        (shareParam as? QQShareParam)?.apply {
            // At least one source must be present, and the cached image counts as one but the
            // cached thumbnail does not. For example, a param with only linkThumbUri set fails
            // here.
            if (imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                videoUrl.isNullOrEmpty() && linkUrl.isNullOrEmpty() && contentText.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1,
                        "QQ share param is empty"))
                return false
            }
            // A link needs a title, but a title without a link is allowed.
            if (!linkUrl.isNullOrEmpty() && linkTitle.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1,
                        "QQ link title is empty"))
                return false
            }
        }
        // From Android Q on, the authority passed is the package name plus ".fileprovider", so
        // com.example.game gives com.example.game.fileprovider.
        tencentInstance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            d_2.i(appId, activity.applicationContext,
                    "${activity.packageName}.fileprovider")
        } else {
            d_2.h(appId, activity.applicationContext)
        }
        d_2.S()
        // Only an explicit false fails with -3; a null tencentInstance gives null here and passes.
        if (tencentInstance?.t(activity) == false) {
            callback.onShareResult(ShareResult.Failed(-3,
                    "QQ is not installed"))
            return false
        }
        // Every event except onWarning ends the share through sendResult; warnings are only logged
        // and leave the listener in place.
        qqShareListener = object : c_2 {
            override fun onCancel() {
                XDLogger.i("ShareType: QQ, share cancel")
                sendResult(callback, ShareResult.Cancel)
            }

            override fun onComplete(response: Any?) {
                XDLogger.i("ShareType: QQ, share success: $response")
                sendResult(callback, ShareResult.Success())
            }

            // The error's a and b fields go both into the log and into the -4 failure message.
            override fun onError(error: e_2?) {
                XDLogger.e(
                        "ShareType: QQ, share failed: ${error?.a}, msg: ${error?.b}")
                sendResult(callback, ShareResult.Failed(-4,
                        "QQ share failed, code: ${error?.a}, msg: ${error?.b}"))
            }

            override fun onWarning(code: Int) {
                XDLogger.i("ShareType: QQ, share warning code: $code")
            }
        }
        return true
    }

    /**
     * shareParam is cast to QQShareParam without a check; any sceneType other than SESSION,
     * TIMELINE or an unknown value alike, goes to share2QZone.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam,
                         callback: InternalCallback) {
        (shareParam as QQShareParam).apply {
            if (sceneType == QQShareParam.QQScene.SESSION) {
                share2QQ(activity, shareParam, callback)
            } else {
                share2QZone(activity, shareParam)
            }
        }
    }

    /**
     * Passes on the activity result with the current listener; once sendResult has cleared it,
     * null is passed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        d_2.L(requestCode, resultCode, data, qqShareListener)
    }
}
