/*
 * Shares images, video and caption text to DouYin through the bytedance open SDK, following
 * AbsShare's checkValid-then-doShare flow. When e_2.c() is null, checkValid first calls e_2.d with
 * a b_2 built from the configured app id. It then checks that some media exists, stores the handle
 * from e_2.a in openApi, and registers a local broadcast receiver that turns result codes into
 * ShareResult values. doShare builds the SDK request and sends it through that openApi, so
 * checkValid must run first. sendResult is the single exit point: it clears pending handler work,
 * reports, and tears down the receiver and the resume flag.
 */
package com.xd.sharing.mix.impl.douyin

import K0.b_2
import K0.e_2
import L0.a_2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.bytedance.sdk.open.aweme.base.IMediaObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class DouYinShareImpl : AbsShare() {

    /**
     * Main-looper handler whose only queued work is the delayed flag set in doShare; sendResult
     * empties it, so a result arriving within 200 ms stops the flag from being set after
     * reporting.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Assigned in checkValid; while it is null, doShare's null-safe calls neither throw nor report
     * and only arm the delayed flag.
     */
    private var openApi: a_2? = null

    /**
     * Returns the content URI string from getMediaUri, whose callback grants read access to both
     * listed package names, or falls back to the unchanged originPath when getMediaUri gives null.
     */
    private fun getMediaUriString(activity: Activity, originPath: String?): String? {
        return ShareInternalUtility.getMediaUri(activity, originPath) { contentUri: Uri ->
            activity.grantUriPermission("com.ss.android.ugc.aweme", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.grantUriPermission("com.ss.android.ugc.aweme.lite", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }?.toString() ?: originPath
    }

    private fun getShareMediaContent(activity: Activity, param: DouYinShareParam): IMediaObject? {
        // When openApi's e() is true, a MixObject holds up to two paths, image first and then
        // video; otherwise a single object is chosen in the order video, explicit image, cached
        // image.
        if (openApi != null && openApi?.e() == true) {
            val mixObject = MixObject()
            val mediaPaths = ArrayList<String>(2)
            // The cached image stands in only when imageUrl is empty, and its converted path is
            // dropped if empty.
            if (param.imageUrl.isNullOrEmpty()) {
                getMediaUriString(activity, ShareManager.getInstance().getInternalCacheImageDataFilePath())?.let {
                    if (it.isNotEmpty()) {
                        mediaPaths.add(it)
                    }
                }
            } else {
                getMediaUriString(activity, param.imageUrl)?.let {
                    mediaPaths.add(it)
                }
            }
            getMediaUriString(activity, param.videoUrl)?.let {
                mediaPaths.add(it)
            }
            mixObject.mMediaPaths = mediaPaths
            return mixObject
        }
        return when {
            // Unlike the mix branch, videoUrl and imageUrl go in raw, with no URI conversion or
            // permission grant; only the cached image goes through getMediaUriString.
            !param.videoUrl.isNullOrEmpty() -> VideoObject().apply {
                mVideoPaths = arrayListOf(param.videoUrl)
            }
            !param.imageUrl.isNullOrEmpty() -> ImageObject().apply {
                mImagePaths = arrayListOf(param.imageUrl)
            }
            !ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty() -> ImageObject().apply {
                val imagePath = getMediaUriString(activity, ShareManager.getInstance().getInternalCacheImageDataFilePath())
                // If conversion gives null, an ImageObject with null paths is still returned.
                mImagePaths = if (imagePath != null) arrayListOf(imagePath) else null
            }
            else -> null
        }
    }

    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        // Removing the queued flag post before reporting keeps shouldCancelShareOnResume false
        // after the result; removing the manager makes the next share register a fresh receiver.
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(result)
        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_dy_share").unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager("broadcast_dy_share")
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        // Without a non-empty douYinConfig appId this fails with -1 before any SDK call.
        if (e_2.c() == null) {
            val app_id = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
            if (app_id.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "DouYin app_id not found, check XDConfig.json file"))
                return false
            }
            e_2.d(b_2(app_id))
            if (EnvHelper.isLogDebuggable()) {
                //开启dy日志以帮助定位问题
                e_2.j(true)
            }
        }
        // The media check applies only to DouYinShareParam: it fails with -1 only when imageUrl,
        // the cached image path and videoUrl are all empty.
        if (shareParam is DouYinShareParam) {
            val param: DouYinShareParam = shareParam
            if (param.imageUrl.isNullOrEmpty() && ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty() && param.videoUrl.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "DouYin share param is empty"))
                return false
            }
        }
        openApi = e_2.a(activity)
        // Only an explicit false fails with -3; a null openApi passes.
        if (openApi?.isAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "DouYin is not installed"))
            return false
        }
        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_dy_share")
        // Maps 0 to Success, -1 to Cancel and -2 to Failed(-4) with the extras' errorCode,
        // errorMsg and extras; any other code is ignored and leaves the receiver registered.
        broadCastManager.registerReceiver { errorCode: Int, extra: Map<String?, String?>? ->
            when (errorCode) {
                0 -> sendResult(callback, ShareResult.Success())
                -1 -> sendResult(callback, ShareResult.Cancel)
                -2 -> sendResult(callback, ShareResult.Failed(-4, "DouYin share failed, code: ${extra?.get("errorCode")}, msg: ${extra?.get("errorMsg")}, extras: ${extra?.get("extras")}"))
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Requires a DouYinShareParam; any other type throws ClassCastException here.
        val param = shareParam as DouYinShareParam
        val request = com.bytedance.sdk.open.aweme.share.b_2.a_2()
        request.d = MediaContent().apply {
            mMediaObject = getShareMediaContent(activity, param)
        }
        request.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName
        // A non-empty contentText is sent as the title object, with k set to true alongside it.
        if (param.contentText.isNullOrEmpty().not()) {
            request.k = true
            val shareParams = ShareParam()
            val titleObject = TitleObject()
            titleObject.title = param.contentText
            shareParams.titleObject = titleObject
            request.j = shareParams
        }
        // Only an explicit false from f reports failure at once; otherwise the flag is set 200 ms
        // later unless sendResult has already cleared the handler.
        if (openApi?.f(request) == false) {
            sendResult(callback, ShareResult.Failed(-4, "DouYin share failed, code: -4, msg: DouYin internal error"))
        } else {
            mHandler.postDelayed({
                ShareManager.getInstance().shouldCancelShareOnResume = true
            }, 200L)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //do nothing
    }

}
