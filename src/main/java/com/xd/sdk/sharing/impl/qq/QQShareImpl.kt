/*
 * Shares content to QQ friends or QZone through the Tencent SDK. checkValid must run first: it
 * rejects a missing app id or empty params, creates the Tencent instance, checks that QQ is
 * installed and builds the listener. doShare then picks one bundle by scene and by which content
 * is set. The listener, also fed by onActivityResult, reports the result through sendResult, which
 * clears the instance and listener, so every new share needs checkValid again.
 */
package com.xd.sdk.sharing.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import java.io.File

/**
 * QQ分享具体实现类
 *
 **/
class QQShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult; while it is null, the safe calls in doShare
     * skip the SDK call and no result is sent.
     */
    private var tencentInstance: Tencent? = null
    /**
     * Built in checkValid around that call's callback and passed both to the share calls and to
     * Tencent.onActivityResultData.
     */
    private var qqShareListener: IUiListener? = null

    /**
     * Parses the string as a Uri and resolves it with FileUtils.getMatchedPath. If that gives
     * null, the raw string is tried as a file path. Returns null for empty input, for a file that
     * does not exist, or on any exception, which is logged.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }
        try {
            val uri = Uri.parse(imageUrl)
            val imagePath = FileUtils.getMatchedPath(activity, uri)

            // Example: if getMatchedPath returns null for "/sdcard/a.png", the existence check
            // runs on "/sdcard/a.png" itself, and that string is returned when the file exists.
            val file = File(imagePath ?: imageUrl)
            if (file.exists()) {
                return imagePath ?: imageUrl
            }
        } catch (e: Exception) {
            XDLogger.w("QQ Share getImagePath error : ${e.message}")
        }
        return null
    }

    /**
     * The callback runs first, then both fields are cleared; until checkValid runs again, doShare
     * does nothing.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        tencentInstance = null
        qqShareListener = null
    }

    /**
     * Each failure is reported through the callback and returns false: -1 for a missing app id or
     * bad params, -3 when QQ is not installed, -4 when the instance is null. On success the
     * instance and listener stay set for doShare.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.qqConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "QQ app_id not found, check XDConfig.json file"))
            return false
        }
        // 参数检查
        if (shareParam is QQShareParam) {
            // Passes if any one source is set, including ShareManager's cached image file; a param
            // of another type skips both checks. Example: a param with only contentText passes
            // here but is rejected later by the friend scene.
            if (shareParam.imageUrl.isNullOrEmpty()
                    && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                    && shareParam.videoUrl.isNullOrEmpty()
                    && shareParam.linkUrl.isNullOrEmpty()
                    && shareParam.contentText.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ share param is empty"))
                return false
            }
            if (!shareParam.linkUrl.isNullOrEmpty()
                    && shareParam.linkTitle.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ link title is empty"))
                return false
            }
        }

        // From API 29 the SDK also gets an authority built from the package name, e.g.
        // com.example.game becomes com.example.game.fileprovider.
        tencentInstance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Tencent.createInstance(appId, activity.applicationContext, activity.packageName + ".fileprovider")
        } else {
            Tencent.createInstance(appId, activity.applicationContext)
        }
        tencentInstance?.let {
            Tencent.resetQQAppInfoCache()
            if (!it.isQQInstalled(activity)) {
                callback.onShareResult(ShareResult.Failed(-3, "QQ is not installed"))
                return false
            }
        } ?: run {
            callback.onShareResult(ShareResult.Failed(-4, "QQ create Api Instance failed, please check your config."))
            return false
        }
        // apk存在，发起分享
        qqShareListener = object : IUiListener {
            override fun onCancel() {
                XDLogger.i("ShareType: QQ, share cancel")
                sendResult(callback, ShareResult.Cancel)
            }

            override fun onComplete(resp: Any?) {
                XDLogger.i("ShareType: QQ, share success: $resp")
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(e: UiError?) {
                XDLogger.e("ShareType: QQ, share failed: ${e?.errorCode}, msg: ${e?.errorMessage}")
                sendResult(callback, ShareResult.Failed(-4, "QQ share failed, code: ${e?.errorCode}, msg: ${e?.errorMessage}"))
            }

            // Only logs; no result is sent and the fields stay set.
            override fun onWarning(code: Int) {
                XDLogger.i("ShareType: QQ, share warning code: $code")
            }
        }
        return true
    }

    /**
     * Needs a true checkValid first. The cast throws ClassCastException for any other param type.
     * Every sceneType other than SESSION (0) goes to QZone, e.g. TIMELINE (1) or 5.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as QQShareParam
        if (shareParam.sceneType == QQShareParam.QQScene.SESSION) {
            share2QQ(activity, shareParam, callback)
        } else {
            share2QZone(activity, shareParam)
        }
    }

    /**
     * Checks sources in order: imageUrl, the cached image file, then link. The first one set wins.
     * A param with only text or only video gets a direct -4 failure instead of a listener result.
     */
    private fun share2QQ(activity: Activity, qqShareParam: QQShareParam, callback: InternalCallback) {
        if (!qqShareParam.imageUrl.isNullOrEmpty()) {
            val imageBundle = Bundle()
            imageBundle.putInt("req_type", 5)
            val matchImagePath = getImageMatchedPath(activity, qqShareParam.imageUrl)
            // When the path cannot be resolved, the raw imageUrl is sent instead of failing.
            imageBundle.putString("imageLocalUrl", matchImagePath ?: qqShareParam.imageUrl)
            tencentInstance?.shareToQQ(activity, imageBundle, qqShareListener)
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            val imageBundle = Bundle()
            imageBundle.putInt("req_type", 5)
            imageBundle.putString("imageLocalUrl", ShareManager.getInstance().internalCacheImageDataFilePath)
            tencentInstance?.shareToQQ(activity, imageBundle, qqShareListener)
        } else if (!qqShareParam.linkUrl.isNullOrEmpty()) {
            val linkBundle = Bundle()
            linkBundle.putInt("req_type", 1)
            linkBundle.putString("targetUrl", qqShareParam.linkUrl)
            linkBundle.putString("title", qqShareParam.linkTitle)
            linkBundle.putString("summary", qqShareParam.linkSummary)
            // linkThumbUri wins over the cached thumb. If linkThumbUri cannot be resolved, the
            // link is sent without a thumb and the cached thumb is not tried.
            if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                val matchImagePath = getImageMatchedPath(activity, qqShareParam.linkThumbUri)
                if (matchImagePath != null) {
                    linkBundle.putString("imageUrl", matchImagePath)
                }
            } else if (!ShareManager.getInstance().internalCacheThumbDataFilePath.isNullOrEmpty()) {
                linkBundle.putString("imageUrl", ShareManager.getInstance().internalCacheThumbDataFilePath)
            }
            tencentInstance?.shareToQQ(activity, linkBundle, qqShareListener)
        } else {
            // QQ无法进行文本分享
            sendResult(callback, ShareResult.Failed(-4, "QQ Session only supports 'link sharing' or 'image sharing'"))
        }
    }

    /**
     * Checks sources in order: imageUrl, the cached image, videoUrl, link, then plain text. It has
     * no callback, so results come only through qqShareListener.
     */
    private fun share2QZone(activity: Activity, qqShareParam: QQShareParam) {
        if (!qqShareParam.imageUrl.isNullOrEmpty()) {
            val imageBundle = Bundle()
            imageBundle.putInt("req_type", 3)
            imageBundle.putString("summary", qqShareParam.contentText)
            val matchImagePath = getImageMatchedPath(activity, qqShareParam.imageUrl)
            // An unresolved path falls back to the raw imageUrl, sent as a one-item list.
            imageBundle.putStringArrayList("imageUrl", arrayListOf(matchImagePath
                    ?: qqShareParam.imageUrl))
            tencentInstance?.publishToQzone(activity, imageBundle, qqShareListener)
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            val imageBundle = Bundle()
            imageBundle.putInt("req_type", 3)
            imageBundle.putString("summary", qqShareParam.contentText)
            imageBundle.putStringArrayList("imageUrl",
                    arrayListOf(ShareManager.getInstance().internalCacheImageDataFilePath))
            tencentInstance?.publishToQzone(activity, imageBundle, qqShareListener)
        } else if (!qqShareParam.videoUrl.isNullOrEmpty()) {
            // 视频分享
            val videoBundle = Bundle()
            // videoUrl is passed as given, without path resolution or an existence check.
            videoBundle.putInt("req_type", 4)
            videoBundle.putString("videoPath", qqShareParam.videoUrl)
            tencentInstance?.publishToQzone(activity, videoBundle, qqShareListener)
        } else if (!qqShareParam.linkUrl.isNullOrEmpty()) {
            val linkBundle = Bundle()
            linkBundle.putInt("req_type", 1)
            linkBundle.putString("targetUrl", qqShareParam.linkUrl)
            linkBundle.putString("title", qqShareParam.linkTitle)
            linkBundle.putString("summary", qqShareParam.linkSummary)
            if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                val matchImagePath = getImageMatchedPath(activity, qqShareParam.linkThumbUri)

                if (matchImagePath != null) {
                    // Same thumb rule as the friend link, but sent as a list. Links use
                    // shareToQzone, while the other branches use publishToQzone.
                    linkBundle.putStringArrayList("imageUrl", arrayListOf(matchImagePath))
                }
            } else if (!ShareManager.getInstance().internalCacheThumbDataFilePath.isNullOrEmpty()) {
                linkBundle.putStringArrayList("imageUrl",
                        arrayListOf(ShareManager.getInstance().internalCacheThumbDataFilePath))
            }
            tencentInstance?.shareToQzone(activity, linkBundle, qqShareListener)
        } else {
            val textBundle = Bundle()
            textBundle.putInt("req_type", 3)
            textBundle.putString("summary", qqShareParam.contentText)
            tencentInstance?.publishToQzone(activity, textBundle, qqShareListener)
        }
    }

    /**
     * Results only reach the callback when this is called while qqShareListener is still set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
    }
}
