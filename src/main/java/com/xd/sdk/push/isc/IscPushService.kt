/*
 * Exposes ISC entry points under the "XDPush" service and picks the push backend by region. For
 * the CN region, init and registration go through AliPushSDKHelper. For other regions, init
 * creates a notification channel and registration returns the FCM token.
 */
package com.xd.sdk.push.isc

import android.content.Context

import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.core.utils.NotificationUtility
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper

import io.reactivex.Single

@IscService("XDPush")
object IscPushService {

    /**
     * This is the fallback used when pushConfig.channelName is null or empty.
     */
    private const val XD_CHANNEL_NAME = "Push Notifications"

    @JvmStatic
    @IscMethod("init")
    fun init(context: Context, initParams: InitParams) {
        // Any exception during init is swallowed without logging.
        runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                AliPushSDKHelper.init(context.applicationContext)
            } else {
                val channelName = XDConfigManager.getInstance().xdConfig?.pushConfig?.channelName.takeIf { !it.isNullOrEmpty() } ?: XD_CHANNEL_NAME
                NotificationUtility.createNotificationChannelAboveOreo(context, channelName)
            }
        }
    }

    @JvmStatic
    @IscMethod("registerPush")
    fun registerPush(context: Context): Single<String> {
        // Only exceptions thrown while building the Single become Single.just(""); errors the
        // returned Single emits later still reach subscribers.
        return runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                AliPushSDKHelper.registerPush(context.applicationContext)
            } else {
                FcmHelper.getFcmToken()
            }
        }.getOrElse { Single.just("") }
    }
}
