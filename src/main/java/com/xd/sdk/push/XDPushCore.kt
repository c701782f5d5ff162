/*
 * Holds the push logic behind XDGPush as one shared instance. It asks for notification permission
 * only where Android 13 or later needs it, routes notification clicks to the game's callback
 * through the Ali push helper in the CN region or the FCM helper elsewhere, and keeps the most
 * recent launch push data that setLatestPushData stores for getLatestPushData to return.
 */
package com.xd.sdk.push

import android.Manifest
import android.app.Activity
import android.os.Build
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.permission.XDPermissionManager
import com.xd.sdk.push.callback.XDGPushCallback
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper

/**
 * 消息推送核心
 */
internal class XDPushCore {
    /**
     * Null until setLatestPushData is called; each call replaces the previous value, null
     * included.
     */
    private var latestPushData: Map<String, String>? = null

    /**
     * The push data that started the app (LauncherPushDataParser): {title, summary, extraMap}, or
     * {extraMap} from an FCM message; extraMap is the extra map as JSON.
     */
    fun getLatestPushData(): Map<String, String>? = latestPushData

    fun setLatestPushData(data: Map<String, String>?) {
        latestPushData = data
    }

    /**
     * 申请通知权限
     * 备注：Android 13 之后，需要请求通知权限，才是真的取到了权限，不然会走系统默认的逻辑。
     *
     * @param activity 申请权限的界面
     * @param callback 权限请求回调
     * */
    fun requestPermission(activity: Activity, callback: Callback<Boolean>) {
        // 已经拥有权限，直接回调true
        if (XDPermissionManager.checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            callback.onCallback(true, null)
            return
        }

        // 低版本android直接回调true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            XDLogger.w("Requesting notification permission is not required for Android " +
                    "versions below Tiramisu (API 33).")
            callback.onCallback(true, null)
            return
        }

        // 高版本android则需要先申请权限后，再获取是否授权
        XDPermissionManager.requestPermission(
            activity,
            Manifest.permission.POST_NOTIFICATIONS
        ) { isAuthorized: Boolean, _, _ ->
            if (isAuthorized) {
                // Only the granted flag is passed on; the other two results from the permission
                // manager are dropped, and the error argument is always null.
                callback.onCallback(true, null)
            } else {
                callback.onCallback(false, null)
            }
        }
    }

    /**
     * 注册消息推送回调。
     * 注册消息推送回调，点击通知或者Push消息进行回调，并将Push消息内容透传给游戏。
     */
    fun setPushCallback(callback: XDGPushCallback?) {
        // Returning here, before any helper is touched, leaves an earlier registration in place.
        if (callback == null) {
            XDLogger.w("setNotificationCallback failed: callback is null")
            return
        }

        // 注册失败时静默忽略
        runCatching {
            // The region decides the channel: CN registers with the Ali push helper, whose
            // callback may pass a null title, content or data; other regions register with FCM,
            // whose callback takes non-null values.
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                AliPushSDKHelper.setNotificationCallback { title: String?, content: String?, data: Map<String, String>? ->
                    callback.onOpened(title, content, data)
                }
            } else {
                FcmHelper.setNotificationCallback { title: String, content: String, data: Map<String, String> ->
                    callback.onOpened(title, content, data)
                }
            }
        }
    }

    companion object {
        val instance: XDPushCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDPushCore()
        }

        /**
         * The same object as instance, for the callers that ask for it as a function.
         */
        @JvmStatic
        @JvmName("sharedInstance")
        fun getInstance(): XDPushCore = instance
    }
}
