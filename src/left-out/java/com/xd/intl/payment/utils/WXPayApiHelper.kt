/*
 * Keeps one lazily created WeChat API handle inside the shared singleton instance and uses it to
 * check whether WeChat is installed.
 */
package com.xd.intl.payment.utils

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

class WXPayApiHelper {
    companion object {
        val instance: WXPayApiHelper by lazy {
            WXPayApiHelper()
        }
    }

    private var wxApi: IWXAPI? = null

    fun getWXApi(context: Context): IWXAPI? {
        // Built on the first call with the configured WeChat app id; later calls reuse it and
        // ignore the context passed.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId)
        }
        return wxApi
    }

    /**
     * check wechat installed
     */
    fun isWXAppInstalled(context: Context): Boolean {
        try {
            return getWXApi(context)?.isWXAppInstalled ?: false
        } catch (e: Throwable) {
            XDLogger.w("check wechat installed error: $e")
        }
        return false
    }

    fun isWXPayEnable(context: Context): Boolean {
        val appId = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
        // Returns false without touching the API when no app id is configured; unlike
        // isWXAppInstalled, exceptions are not caught here.
        if (!appId.isNullOrEmpty()) {
            return getWXApi(context)?.isWXAppInstalled ?: false
        }
        return false
    }
}
