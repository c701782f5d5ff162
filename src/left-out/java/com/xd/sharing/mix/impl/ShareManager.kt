/*
 * Routes a share request from an Activity to ShareActivity and reports the outcome to one caller
 * callback. share stores the callback and wipes the SDK's cached image files. When a param carries
 * raw image or link-thumbnail bytes, it first writes them to a cache file and then launches
 * ShareActivity. handleShareResult is the single exit: it calls the stored callback once, drops
 * it, and deletes the recorded cache files unless a Success asks to keep them. All of this state
 * lives on the process-wide singleton, so a new share replaces any pending callback.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Context
import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.douyin.DouYinShareImpl
import com.xd.sharing.mix.impl.facebook.FacebookShareImpl
import com.xd.sharing.mix.impl.ins.InstagramShareImpl
import com.xd.sharing.mix.impl.line.LineShareImpl
import com.xd.sharing.mix.impl.qq.QQShareImpl
import com.xd.sharing.mix.impl.qq.QQShareParam
import com.xd.sharing.mix.impl.sina.WeiboShareImpl
import com.xd.sharing.mix.impl.taptap.TapTapShareImpl
import com.xd.sharing.mix.impl.tiktok.TikTokShareImpl
import com.xd.sharing.mix.impl.twitter.TwitterShareImpl
import com.xd.sharing.mix.impl.wx.WeChatShareImpl
import com.xd.sharing.mix.impl.wx.WeChatShareParam
import com.xd.sharing.mix.impl.xhs.XhsShareImpl
import java.io.File

class ShareManager {

    companion object {
        @JvmStatic
        fun getInstance(): ShareManager = instance

        @JvmStatic
        fun getShareImpl(platform: SharePlatformType): AbsShare {
            return when (platform) {
                SharePlatformType.XHS -> XhsShareImpl()
                SharePlatformType.DouYin -> DouYinShareImpl()
                SharePlatformType.QQ -> QQShareImpl()
                SharePlatformType.WeChat -> WeChatShareImpl()
                SharePlatformType.Weibo -> WeiboShareImpl()
                SharePlatformType.Facebook -> FacebookShareImpl()
                SharePlatformType.Twitter -> TwitterShareImpl()
                SharePlatformType.Line -> LineShareImpl()
                SharePlatformType.TapTap -> TapTapShareImpl()
                SharePlatformType.TikTok -> TikTokShareImpl()
                SharePlatformType.Instagram -> InstagramShareImpl()
            }
        }

        /**
         * The synchronized lazy block builds exactly one ShareManager on the first getInstance
         * call, even when several threads make that call at once.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareManager()
        }
    }

    /**
     * Set by share and cleared by handleShareResult after one delivery, so each result reaches at
     * most one callback.
     */
    private var shareCallback: XDGShareCallback? = null

    /// 用于在App插件分享「仅图片」和「带链接的图文」时，需先把图片data临时保存在sdk内部缓存文件，
    /// 等调用完成分享基础事件后（成功或失败），再删除这个内部缓存文件。
    var internalCacheImageDataFilePath: String? = null

    /// 用于在App插件分享时，需先把链接的缩略图data临时保存在sdk内部缓存文件，
    /// 等调用完成分享基础事件后（成功或失败），再删除这个内部缓存文件。
    var internalCacheThumbDataFilePath: String? = null

    /// 在 onResume 中根据此标志位判断是否需要通知分享取消。
    var shouldCancelShareOnResume: Boolean = false

    /**
     * Each path is reset to null after delete runs, even when delete returns false. Only an
     * exception leaves a path set for a later attempt.
     */
    private fun clearInternalCacheImageData() {
        internalCacheImageDataFilePath?.let { path ->
            try {
                val file = File(path)
                val deleteResult = file.delete()
                XDLogger.i("clearInternalCacheImageData deleteResult : $deleteResult")
                internalCacheImageDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheImageData error : ${e.message}")
            }
        }

        internalCacheThumbDataFilePath?.let { path ->
            try {
                val file = File(path)
                val deleteResult = file.delete()
                XDLogger.i("clearInternalCacheThumbData deleteResult : $deleteResult")
                internalCacheThumbDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheThumbData error : ${e.message}")
            }
        }
    }

    private fun makeSureSDKCacheFileDeleted(context: Context) {
        // Removes every image data file the SDK saved, not just the two paths tracked by this
        // class.
        BitmapUtil.deleteAllImageDataFiles(context)
    }

    fun handleShareResult(shareResult: ShareResult) {
        // Defaults to true so Cancel and Failed always clear the cache; only a Success can opt out
        // through deleteCacheFile.
        var needClearCacheFile = true
        shareCallback?.let { callback ->
            when (shareResult) {
                is ShareResult.Success -> {
                    XDLogger.i("ShareResult.Success")
                    callback.onSuccess()
                    needClearCacheFile = shareResult.deleteCacheFile
                }
                ShareResult.Cancel -> {
                    XDLogger.i("ShareResult.Cancel")
                    callback.onCancel()
                }
                is ShareResult.Failed -> {
                    XDLogger.i("ShareResult.Failed(code=${shareResult.code}, message='${shareResult.message}')")
                    callback.onFailed(shareResult.code, shareResult.message)
                }
            }
        }
        // Cleared even when no callback was registered, so a later duplicate result calls nobody.
        shareCallback = null

        // Despite its name, this call also deletes the thumbnail cache file.
        if (needClearCacheFile) {
            clearInternalCacheImageData()
        }
    }

    fun share(activity: Activity?, shareParam: ISharePlatformParam, shareCallback: XDGShareCallback?) {
        // A null activity fails at once with -1 and leaves the stored callback and cache files
        // untouched.
        if (activity == null) {
            XDLogger.w("share error : activity is null")
            shareCallback?.onFailed(-1, "share param: activity can't be null")
        } else {
            // Overwrites any earlier pending callback without notifying it.
            this.shareCallback = shareCallback

            // 确保每次分享动作前，先删除SDK缓存的图片文件
            makeSureSDKCacheFileDeleted(activity)

            // Only AbsShareParam values launch anything; for any other param the callback is
            // stored but no share starts.
            if (shareParam is AbsShareParam) {
                val imageUrl = shareParam.imageUrl
                val imageData = shareParam.imageData
                // Raw bytes are used only when no URL is given. For example, an empty imageUrl
                // with 1024 bytes is saved to cache, while a URL plus bytes ignores the bytes and
                // moves on to the checks below.
                if (imageUrl.isNullOrEmpty() &&
                    imageData != null && imageData.size > 0) {
                    BitmapUtil.saveImageDataInCache(activity, imageData) { imageDataFilePath, error ->
                        if (error != null) {
                            XDLogger.w("shareByImageData error : ${error.message}")
                        }
                        // A save that yields no path ends the share as Failed(-1) through
                        // handleShareResult, so the callback still fires exactly once.
                        if (imageDataFilePath.isNullOrEmpty()) {
                            val errMessage = error?.message ?: "unknown error"
                            handleShareResult(ShareResult.Failed(-1, "image data save failed: $errMessage"))
                        } else {
                            // The path is recorded before launch so that handleShareResult can
                            // delete the file later.
                            internalCacheImageDataFilePath = imageDataFilePath
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                    }
                    // Launching happens inside the save callback, so image-data shares return here
                    // and never reach the thumbnail checks.
                    return
                }

                if (shareParam is WeChatShareParam) {
                    val linkThumbUri = shareParam.linkThumbUri
                    val linkThumbData = shareParam.linkThumbData
                    if (linkThumbUri.isNullOrEmpty() &&
                        linkThumbData != null &&
                        linkThumbData.isNotEmpty()) {
                        // Unlike the image path, a failed thumbnail save still launches the share,
                        // and the stored thumbnail path may be null.
                        BitmapUtil.saveImageDataInCache(activity, linkThumbData) { thumbDataFilePath, error ->
                            if (error != null) {
                                XDLogger.w("share WeChat by linkThumbData error : ${error.message}")
                            }
                            internalCacheThumbDataFilePath = thumbDataFilePath
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                        return
                    }
                }

                // Same flow as WeChat: thumbnail bytes are cached only when no thumbnail URI is
                // given.
                if (shareParam is QQShareParam) {
                    val linkThumbUri = shareParam.linkThumbUri
                    val linkThumbData = shareParam.linkThumbData
                    if (linkThumbUri.isNullOrEmpty() &&
                        linkThumbData != null &&
                        linkThumbData.isNotEmpty()) {
                        BitmapUtil.saveImageDataInCache(activity, linkThumbData) { thumbDataFilePath, error ->
                            if (error != null) {
                                XDLogger.w("share QQ by linkThumbData error : ${error.message}")
                            }
                            internalCacheThumbDataFilePath = thumbDataFilePath
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                        return
                    }
                }

                // Default path, taken when there are no bytes to cache first.
                ShareActivity.launchActivity(activity, shareParam)
            }
        }
    }

}
