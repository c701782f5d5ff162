/*
 * Shares a video or image to TikTok through the open SDK's ShareApi and turns the outcome into a
 * ShareResult for an InternalCallback. The caller runs checkValid first, then doShare. checkValid
 * rejects a missing client key or empty media, stores the callback and activity, and listens on a
 * local broadcast channel for result codes. doShare builds a ShareRequest from
 * generateMediaContent, sends it, sets the resume-cancel flag after a short delay and registers a
 * system receiver for the stay-in-app action. Every result after the client key check goes through
 * sendResult, which undoes that setup.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.tiktok.open.sdk.share.Format
import com.tiktok.open.sdk.share.MediaType
import com.tiktok.open.sdk.share.ShareApi
import com.tiktok.open.sdk.share.ShareRequest
import com.tiktok.open.sdk.share.model.MediaContent
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import java.lang.ref.WeakReference

class TikTokShareImpl : AbsShare() {

    /**
     * ACTION_STAY_IN_TT is compared with the action of each intent that reaches the receiver
     * registered in doShare, and a match counts as a successful share.
     */
    companion object {
        /**
         * 从douyin分享之后，停留在douyin了
         */
        private const val ACTION_STAY_IN_TT = "com.aweme.opensdk.action.stay.in.dy"
    }

    /**
     * Only the 200 ms flag runnable from doShare is posted here, so
     * removeCallbacksAndMessages(null) in sendResult cancels it when a result arrives first.
     */
    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Set in checkValid and cleared in sendResult.
     */
    private var callback: InternalCallback? = null

    /**
     * sendResult unregisters this receiver through the activity held by weakRefAty, so that only
     * happens while that activity is still reachable.
     */
    private var stayInTTBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Weak, so the stored activity can still be collected while a share is pending.
     */
    private var weakRefAty: WeakReference<Activity>? = null

    /**
     * Returns false after reporting a failure and true after arming the broadcast listener. The
     * client key failure calls the callback directly, before anything is stored, so sendResult's
     * cleanup does not run for it.
     */
    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A null config, a null TikTok section and an empty key all fail this check.
        val clientKey = XDConfigManager.getInstance().xdConfig?.tikTokConfig?.clientKey
        if (clientKey.isNullOrEmpty()) {
            callback.onShareResult(
                ShareResult.Failed(
                    -1,
                    "TikTok client_key not found, check XDConfig.json file"
                )
            )
            return false
        }

        this.callback = callback
        this.weakRefAty = WeakReference(activity)

        // 检查分享参数
        if (shareParam is TikTokShareParam
            && shareParam.imageUrl.isNullOrEmpty()
            && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            && shareParam.videoUrl.isNullOrEmpty()
        ) {
            sendResult(
                callback, ShareResult.Failed(
                    -1,
                    "Tiktok share param is empty"
                )
            )
            return false
        }

        // 0: 成功, -1: 取消, -2: 失败
        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
            .registerReceiver { action: Int, map: Map<String, Any?>? ->
                when (action) {
                    0 -> {
                        sendResult(callback, ShareResult.Success())
                    }

                    -2 -> {
                        // The message uses errorCode, errorMsg and extras from the map, and a null
                        // map prints "null" for each of them.
                        sendResult(
                            callback, ShareResult.Failed(
                                -4,
                                "TikTok share failed, code: ${map?.get("errorCode")}" +
                                        ", msg: ${map?.get("errorMsg")}" +
                                        ", extras: ${map?.get("extras")}"
                            )
                        )
                    }

                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }
                }
            }

        return true
    }

    /**
     * Expects checkValid to have returned true for the same param and casts it to
     * TikTokShareParam.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam,
                         callback: InternalCallback) {
        val clientKey = XDConfigManager.getInstance().xdConfig?.tikTokConfig?.clientKey ?: ""
        val tiktokShareParam = shareParam as TikTokShareParam
        // Passes this app's package name and the class name of TikTokShareActivity along with the
        // key and media.
        val request = ShareRequest(
            clientKey,
            generateMediaContent(activity, tiktokShareParam),
            Format.DEFAULT,
            activity.packageName,
            TikTokShareActivity::class.java.name
        )
        val success = ShareApi(activity).share(request)

        // A false return ends the share with Failed(-4) and skips the flag and receiver setup
        // below.
        if (!success) {
            sendResult(
                callback, ShareResult.Failed(
                    -4,
                    "TikTok is not installed or share request is invalid."
                )
            )
            return
        }

        // 稍微延迟设置
        mHandler.postDelayed({
            ShareManager.getInstance().shouldCancelShareOnResume = true
        }, 200)

        // Stored in the field so sendResult can unregister it.
        val stayInTTBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == ACTION_STAY_IN_TT) {
                    XDLogger.i("TikTokShare stay in TT, share success")
                    sendResult(callback, ShareResult.Success())
                }
            }
        }
        this.stayInTTBroadcastReceiver = stayInTTBroadcastReceiver
        // On API 33 and above the receiver is registered as exported, so broadcasts sent by other
        // apps can reach it. Older versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(stayInTTBroadcastReceiver, IntentFilter(ACTION_STAY_IN_TT), Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(stayInTTBroadcastReceiver, IntentFilter(ACTION_STAY_IN_TT))
        }
    }

    /**
     * Left empty; results arrive through the two broadcast receivers instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * The order matters: the pending flag runnable is cancelled first, then the result is
     * delivered, then the flag is reset and the receiver, activity and callback are dropped.
     */
    private fun sendResult(callback: InternalCallback, shareResult: ShareResult) {
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(shareResult)
        ShareManager.getInstance().shouldCancelShareOnResume = false
        // The field is nulled even when the activity is gone and no unregister happens.
        stayInTTBroadcastReceiver?.let {
            weakRefAty?.get()?.unregisterReceiver(it)
        }
        this@TikTokShareImpl.stayInTTBroadcastReceiver = null
        this@TikTokShareImpl.weakRefAty = null
        this@TikTokShareImpl.callback = null
    }

    /**
     * 根据 [TikTokShareParam] 初始化TikTok媒体内容, 生成 [MediaContent]
     * [TikTokShareParam.videoUrl], [TikTokShareParam.imageUrl], [ShareManager.getInternalCacheImageDataFilePath] 是有优先级的
     */
    private fun generateMediaContent(activity: Activity, param: TikTokShareParam): MediaContent {
        // If both videoUrl "a.mp4" and imageUrl "b.png" are set, the result is VIDEO with the
        // single link built from "a.mp4", and the image is ignored.
        val mediaType: MediaType
        val links: ArrayList<String>
        when {
            // getMediaUri's lambda receives the Uri it produced. When it returns null, the raw
            // videoUrl string is used as the link.
            !param.videoUrl.isNullOrEmpty() -> {
                mediaType = MediaType.VIDEO
                links = arrayListOf(
                    ShareInternalUtility.getMediaUri(activity, param.videoUrl) {
                        // Grants each of the two listed packages read access to the Uri so the
                        // receiving app can open the file.
                        activity.grantUriPermission(
                            "com.zhiliaoapp.musically",
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        activity.grantUriPermission(
                            "com.ss.android.ugc.trill",
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }?.toString() ?: param.videoUrl
                )
            }

            // This branch is reached only with an empty videoUrl. It falls back to the raw
            // imageUrl in the same way.
            param.imageUrl.isNullOrEmpty().not() -> {
                mediaType = MediaType.IMAGE
                links = arrayListOf(
                    ShareInternalUtility.getMediaUri(activity, param.imageUrl) {
                        activity.grantUriPermission(
                            "com.zhiliaoapp.musically",
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        activity.grantUriPermission(
                            "com.ss.android.ugc.trill",
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }?.toString() ?: param.imageUrl
                )
            }

            // Used only when both URLs are empty. Unlike the branches above, this one has no
            // raw-path fallback.
            ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                .not() -> {
                val imageFileUri =
                    ShareInternalUtility.getMediaUri(
                        activity,
                        ShareManager.getInstance().internalCacheImageDataFilePath
                    ) {
                        activity.grantUriPermission(
                            "com.zhiliaoapp.musically",
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        activity.grantUriPermission(
                            "com.ss.android.ugc.trill",
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }?.toString()

                // A null or empty Uri string leaves an IMAGE request with no links.
                if (imageFileUri.isNullOrEmpty()) {
                    mediaType = MediaType.IMAGE
                    links = arrayListOf()
                } else {
                    mediaType = MediaType.IMAGE
                    links = arrayListOf(imageFileUri)
                }
            }

            else -> {
                mediaType = MediaType.IMAGE
                links = arrayListOf()
            }
        }
        return MediaContent(
            mediaType,
            links
        )
    }
}
