/*
 * Receives push broadcasts. Arrivals, pass-through messages, in-app notifications and removals are
 * only logged. Both click callbacks decode the extras from a JSON string into a map and forward
 * title, summary and map to AliPushSDKHelper.onNotificationOpened. So an opened notification and a
 * click with no configured action reach the app through the same call.
 */
package com.xd.sdk.push.cn.delegate

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.google.gson.reflect.TypeToken
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.push.cn.utils.AliPushSDKHelper

/**
 * 消息接收器。用于接收推送到达的消息和点击打开的通知，以及通知被删除的通知
 */
internal class XDGPushMessageReceiver : MessageReceiver() {

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {
        XDLogger.i("XDGPushMessageReceiver onNotification: title=$title, summary=$summary, extraMap=$extraMap")
    }

    override fun onMessage(context: Context?, pushMessage: CPushMessage?) {
        XDLogger.i("XDGPushMessageReceiver receive message: title=${pushMessage?.title}, content=${pushMessage?.content}, messageId=${pushMessage?.messageId}, traceInfo=${pushMessage?.traceInfo}")
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        // Here the extras come in as a JSON string, unlike the Map passed to onNotification.
        var extra: Map<String, String>? = null
        extraMap?.let {
            // Malformed JSON is logged and leaves extra null. The helper is still called, so the
            // title and summary are delivered even when the extras are lost.
            extra = kotlin.runCatching {
                GsonUtils.getGson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
            }.onFailure { error ->
                XDLogger.w("onNotificationOpened failed to parse extraMap: ${error.message}")
            }.getOrNull()
        }
        AliPushSDKHelper.onNotificationOpened(title, summary, extra)
    }

    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        XDLogger.i("XDGPushMessageReceiver onNotificationClickedWithNoAction")
        // This uses the same decoding as onNotificationOpened, so a click with no action is
        // reported to the app just like an opened notification.
        var extra: Map<String, String>? = null
        extraMap?.let {
            extra = kotlin.runCatching {
                GsonUtils.getGson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
            }.onFailure { error ->
                XDLogger.w("onNotificationClickedWithNoAction failed to parse extraMap: ${error.message}")
            }.getOrNull()
        }
        AliPushSDKHelper.onNotificationOpened(title, summary, extra)
    }

    /**
     * Only logged; the open type, activity and URL are not used.
     */
    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
        XDLogger.i("XDGPushMessageReceiver onNotificationReceivedInApp")
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        XDLogger.i("XDGPushMessageReceiver onNotificationRemoved")
    }
}
