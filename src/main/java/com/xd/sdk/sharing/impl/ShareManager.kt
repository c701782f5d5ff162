/*
 * Coordinates a share from the public entry point to the callback. share stores the caller's
 * callback and clears old cached image files. It may then write raw image or thumbnail bytes to a
 * cache file, and it launches ShareActivity, which later calls handleShareResult.
 * handleShareResult delivers the result once, drops the callback and deletes the cached files
 * unless a success asks to keep them. The single instance holds this per-share state, so starting
 * a new share before the previous result arrives replaces the pending callback.
 */
package com.xd.sdk.sharing.impl

import android.app.Activity
import android.content.Context

import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.douyin.DouYinShareImpl
import com.xd.sdk.sharing.impl.facebook.FacebookShareImpl
import com.xd.sdk.sharing.impl.ins.InstagramShareImpl
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareImpl
import com.xd.sdk.sharing.impl.line.LineShareImpl
import com.xd.sdk.sharing.impl.qq.QQShareImpl
import com.xd.sdk.sharing.impl.qq.QQShareParam
import com.xd.sdk.sharing.impl.sina.WeiboShareImpl
import com.xd.sdk.sharing.impl.taptap.TapTapShareImpl
import com.xd.sdk.sharing.impl.tiktok.TikTokShareImpl
import com.xd.sdk.sharing.impl.twitter.TwitterShareImpl
import com.xd.sdk.sharing.impl.wx.WeChatShareImpl
import com.xd.sdk.sharing.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareImpl

import java.io.File

class ShareManager {

    /**
     * Pending callback for the current share; share sets it and one result clears it, so a second
     * result reaches no one.
     */
    private var shareCallback: XDGShareCallback? = null

    /**
     * This and the thumb path below are set from the cache file written in share and reset to null
     * once deleted.
     */
    var internalCacheImageDataFilePath: String? = null

    var internalCacheThumbDataFilePath: String? = null

    /**
     * 为 true 时，ShareActivity 在下次 onResume 时以取消结束分享
     */
    var shouldCancelShareOnResume: Boolean = false

    companion object {
        /**
         * Synchronized lazy init gives one instance across threads, and all share state lives on
         * it.
         */
        private val instanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShareManager() }

        @JvmStatic
        fun getInstance(): ShareManager = instanceDelegate.value

        @JvmStatic
        fun getShareImpl(platform: SharePlatformType): AbsShare {
            // Returns a fresh implementation per call; with no else branch, this when must cover
            // every SharePlatformType value to compile.
            return when (platform) {
                SharePlatformType.XHS -> {
                    XhsShareImpl()
                }

                SharePlatformType.DouYin -> {
                    DouYinShareImpl()
                }

                SharePlatformType.QQ -> {
                    QQShareImpl()
                }

                SharePlatformType.WeChat -> {
                    WeChatShareImpl()
                }

                SharePlatformType.Weibo -> {
                    WeiboShareImpl()
                }

                SharePlatformType.Facebook -> {
                    FacebookShareImpl()
                }

                SharePlatformType.Twitter -> {
                    TwitterShareImpl()
                }

                SharePlatformType.Line -> {
                    LineShareImpl()
                }

                SharePlatformType.TapTap -> {
                    TapTapShareImpl()
                }

                SharePlatformType.TikTok -> {
                    TikTokShareImpl()
                }

                SharePlatformType.Instagram -> {
                    InstagramShareImpl()
                }

                SharePlatformType.KuaiShou -> {
                    KuaiShouShareImpl()
                }
            }
        }
    }

    private fun clearInternalCacheImageData() {
        internalCacheImageDataFilePath?.let {
            // The path is reset even when delete returns false; only a thrown exception keeps it
            // for a later attempt.
            try {
                val deleteResult = File(it).delete()
                XDLogger.i("clearInternalCacheImageData deleteResult : $deleteResult")
                internalCacheImageDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheImageData error : ${e.message}")
            }
        }

        internalCacheThumbDataFilePath?.let {
            try {
                val deleteResult = File(it).delete()
                XDLogger.i("clearInternalCacheThumbData deleteResult : $deleteResult")
                internalCacheThumbDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheThumbData error : ${e.message}")
            }
        }
    }

    private fun makeSureSDKCacheFileDeleted(context: Context) {
        // Runs at the start of each share with a non-null activity, before any new cache file is
        // written.
        BitmapUtil.deleteAllImageDataFiles(context)
    }

    fun handleShareResult(shareResult: ShareResult) {
        // Only a Success can turn deletion off; Cancel, Failed and a missing callback all delete.
        // Example: Success with deleteCacheFile false calls onSuccess and keeps both files, while
        // Cancel calls onCancel and deletes them.
        var deleteCacheFile = true
        shareCallback?.let { callback ->
            when (shareResult) {
                is ShareResult.Success -> {
                    XDLogger.i("ShareResult.Success")
                    callback.onSuccess()
                    deleteCacheFile = shareResult.deleteCacheFile
                }

                is ShareResult.Cancel -> {
                    XDLogger.i("ShareResult.Cancel")
                    callback.onCancel()
                }

                is ShareResult.Failed -> {
                    XDLogger.i("ShareResult.Failed(code=${shareResult.code}, message='${shareResult.message}')")
                    callback.onFailed(shareResult.code, shareResult.message)
                }
            }
        }
        // Cleared even when already null, so a cancel on resume followed by a late platform result
        // reports only once.
        shareCallback = null
        if (deleteCacheFile) {
            clearInternalCacheImageData()
        }
    }

    fun share(
        activity: Activity?,
        shareParam: ISharePlatformParam,
        callback: XDGShareCallback?,
    ) {
        if (activity == null) {
            XDLogger.w("share error : activity is null")
            // Fails directly through the given callback, without storing it or launching anything.
            callback?.onFailed(-1, "share param: activity can't be null")
            return
        }

        shareCallback = callback
        makeSureSDKCacheFileDeleted(activity)

        val absShareParam: AbsShareParam<*, *>? = shareParam as? AbsShareParam<*, *>
        if (absShareParam != null) {
            // Branches are tried in order. Raw image bytes win when imageUrl is null or empty,
            // then WeChat and QQ thumbnail bytes when their thumb URI is empty; otherwise the
            // activity launches directly. Example: imageUrl null with a non-empty imageData array
            // takes the first branch even if linkThumbData is also set.
            if (absShareParam.imageUrl.isNullOrEmpty() &&
                absShareParam.imageData != null && absShareParam.imageData!!.isNotEmpty()
            ) {
                BitmapUtil.saveImageDataInCache(activity, absShareParam.imageData!!) { savedFilePath, exception ->
                    if (exception != null) {
                        XDLogger.w("shareByImageData error : ${exception.message}")
                    }

                    // A null or empty saved path fails the share with -1 through
                    // handleShareResult, so the stored callback sees onFailed and cache cleanup
                    // runs.
                    if (savedFilePath.isNullOrEmpty()) {
                        val errorMessage =
                            "image data save failed: ${exception?.message ?: "unknown error"}"
                        handleShareResult(ShareResult.Failed(-1, errorMessage))
                    } else {
                        internalCacheImageDataFilePath = savedFilePath
                        ShareActivity.launchActivity(activity, shareParam)
                    }
                }
            } else if (shareParam is WeChatShareParam && shareParam.linkThumbUri.isNullOrEmpty() &&
                shareParam.linkThumbData != null && shareParam.linkThumbData!!.isNotEmpty()
            ) {
                BitmapUtil.saveImageDataInCache(activity, shareParam.linkThumbData!!) { savedFilePath, exception ->
                    if (exception != null) {
                        XDLogger.w("share WeChat by linkThumbData error : ${exception.message}")
                    }

                    // Unlike the image branch, a failed save does not stop the share, and the
                    // recorded path may be null or empty.
                    internalCacheThumbDataFilePath = savedFilePath
                    ShareActivity.launchActivity(activity, shareParam)
                }
            } else if (shareParam is QQShareParam &&
                shareParam.linkThumbUri.isNullOrEmpty() &&
                shareParam.linkThumbData != null && shareParam.linkThumbData!!.isNotEmpty()
            ) {
                BitmapUtil.saveImageDataInCache(activity, shareParam.linkThumbData!!) { savedFilePath, exception ->
                    if (exception != null) {
                        XDLogger.w("share QQ by linkThumbData error : ${exception.message}")
                    }

                    internalCacheThumbDataFilePath = savedFilePath
                    ShareActivity.launchActivity(activity, shareParam)
                }
            } else {
                ShareActivity.launchActivity(activity, shareParam)
            }
        }
    }
}
