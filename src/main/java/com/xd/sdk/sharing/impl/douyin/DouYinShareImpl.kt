/*
 * Shares images and videos to DouYin through its open SDK and reports the outcome to the caller's
 * InternalCallback as a ShareResult. checkValid must run before doShare: it sets up the SDK
 * factory from XDConfig when it has no config, rejects empty or uninstalled cases, stores openApi
 * and registers a receiver for results broadcast by DouYinEntryActivity. doShare builds a
 * Share.Request whose media come from getShareMediaContent and sends it through openApi. Each
 * outcome that reaches sendResult clears pending handler work, reports to the callback and tears
 * down the broadcast manager.
 */
package com.xd.sdk.sharing.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.open.aweme.base.IMediaObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class DouYinShareImpl : AbsShare() {
    /**
     * checkValid sets this, and getShareMediaContent and doShare read it, so it belongs to the
     * activity of the latest checkValid call.
     */
    private var openApi: DouYinOpenApi? = null
    /**
     * This main-thread handler is used only for the delayed shouldCancelShareOnResume update, and
     * sendResult clears it.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Converts a path to a URI string through ShareInternalUtility and grants read permission on
     * that URI to two package names. When no URI comes back, the raw path is returned instead, so
     * the result is null only when mediaPath is also null.
     */
    private fun getMediaUriString(activity: Activity, mediaPath: String?): String? {
        val uri = ShareInternalUtility.getMediaUri(activity, mediaPath) { theUri ->
            activity.grantUriPermission("com.ss.android.ugc.aweme", theUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme.lite",
                theUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        return uri?.toString() ?: mediaPath
    }

    /**
     * With mix-share support, one MixObject holds at most two entries, image first and then video.
     * The image is imageUrl or, if that is empty, the internal cache image. For example, no
     * imageUrl, a cache file and a videoUrl give [cacheUri, videoUri]. Without mix support, one
     * kind is sent, chosen in the order video, image, cache image; the returns inside apply exit
     * this method.
     */
    private fun getShareMediaContent(activity: Activity, douYinShareParam: DouYinShareParam): IMediaObject? {
        if (openApi?.isAppSupportMixShare() == true) {
            val mixObject = MixObject()
            mixObject.mMediaPaths = ArrayList<String>(2).apply {
                val imageUrl = douYinShareParam.imageUrl
                if (!imageUrl.isNullOrEmpty()) {
                    val imageUri = getMediaUriString(activity, imageUrl)
                    if (imageUri != null) {
                        this.add(imageUri)
                    }
                } else {
                    val internalDirImageUri =
                        getMediaUriString(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                    if (!internalDirImageUri.isNullOrEmpty()) {
                        this.add(internalDirImageUri)
                    }
                }
                val videoUri = getMediaUriString(activity, douYinShareParam.videoUrl)
                if (videoUri != null) {
                    this.add(videoUri)
                }
            }
            return mixObject
        } else {
            douYinShareParam.videoUrl?.takeIf { it.isNotEmpty() }?.apply {
                return VideoObject().also {
                    it.mVideoPaths = arrayListOf(this)
                }
            }
            douYinShareParam.imageUrl?.takeIf { it.isNotEmpty() }?.apply {
                return ImageObject().also {
                    it.mImagePaths = arrayListOf(this)
                }
            }
            // Only the cache image goes through getMediaUriString here; videoUrl and imageUrl
            // above are passed on as given.
            ShareManager.getInstance().internalCacheImageDataFilePath?.takeIf { it.isNotEmpty() }?.apply {
                return ImageObject().also {
                    it.mImagePaths =
                        getMediaUriString(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                            ?.let { imageUri ->
                                arrayListOf(imageUri)
                            }
                }
            }

            // Reached only when the video, the image and the cache path are all null or empty.
            return null
        }
    }

    private fun sendResult(callback: InternalCallback, shareResult: ShareResult) {
        // Drops the pending 200 ms update, so a result that arrives early leaves
        // shouldCancelShareOnResume false.
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(shareResult)
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        // Unregistering and removing the named manager ends listening for this share; the next
        // checkValid registers its receiver again.
        SimpleLocalBroadcastManager.removeBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // The factory is set up only while it has no config; later calls go straight to the
        // parameter checks.
        if (DouYinOpenApiFactory.getConfig() == null) {
            val douYinAppId = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
            if (douYinAppId.isNullOrEmpty()) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "DouYin app_id not found, check XDConfig.json file")
                )
                return false
            }
            DouYinOpenApiFactory.init(DouYinOpenConfig(douYinAppId))
            if (EnvHelper.isLogDebuggable()) {
                DouYinOpenApiFactory.setDebuggable(true)
            }
        }
        // Rejects a share that has no image, no cached image and no video. This check applies only
        // to DouYinShareParam values.
        if (shareParam is DouYinShareParam &&
            shareParam.imageUrl.isNullOrEmpty() &&
            ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() &&
            shareParam.videoUrl.isNullOrEmpty()
        ) {
            sendResult(callback, ShareResult.Failed(-1, "DouYin share param is empty"))
            return false
        }
        openApi = DouYinOpenApiFactory.create(activity)
        // Only an explicit false fails with -3; a null openApi passes this check.
        if (openApi?.isAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "DouYin is not installed"))
            return false
        }
        // result: 0 success, -1 cancel, -2 error (sent by DouYinEntryActivity)
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .registerReceiver { result, extraMap ->
                when (result) {
                    -2 -> sendResult(
                        callback,
                        ShareResult.Failed(
                            -4,
                            "DouYin share failed, code: ${extraMap?.get("errorCode")}, " +
                                    "msg: ${extraMap?.get("errorMsg")}, extras: ${extraMap?.get("extras")}"
                        )
                    )

                    -1 -> sendResult(callback, ShareResult.Cancel)

                    // DouYinEntryActivity's codes map as follows: -2 becomes Failed(-4) built from
                    // the map's fields, -1 becomes Cancel, and 0 becomes Success. Any other code
                    // is ignored and leaves the receiver registered.
                    0 -> sendResult(callback, ShareResult.Success())
                }
            }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // The cast throws if shareParam is not a DouYinShareParam, so callers must pass that type.
        val douYinShareParam = shareParam as DouYinShareParam
        val request = Share.Request().apply {
            this.mMediaContent = MediaContent().apply { this.mMediaObject = getShareMediaContent(activity, shareParam) }
            // Names DouYinEntryActivity as the local entry for the SDK's reply; that activity
            // turns the reply into the broadcast registered in checkValid.
            this.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName
            // A non-empty contentText switches the request to newShare and sends the text as the
            // title; null or empty text leaves both unset.
            shareParam.contentText?.takeIf { it.isNotEmpty() }?.let {
                this@apply.newShare = true
                this@apply.shareParam = ShareParam().apply {
                    titleObject = TitleObject().also { titleObject ->
                        titleObject.title = douYinShareParam.contentText
                    }
                }
            }
        }
        // Only an explicit false from share fails at once, with -4; otherwise the result is
        // awaited through the broadcast.
        if (openApi?.share(request) == false) {
            sendResult(
                callback,
                ShareResult.Failed(-4, "DouYin share failed, code: -4, msg: DouYin internal error")
            )
        } else {
            // Allow the share to be cancelled on resume only after a short delay
            mHandler.postDelayed({
                ShareManager.getInstance().shouldCancelShareOnResume = true
            }, 200)
        }
    }

    /**
     * Results arrive through the broadcast from DouYinEntryActivity, so nothing is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
