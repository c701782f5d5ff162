/*
 * Holds one lazily created WeChat IWXAPI for the configured app id and uses it to tell whether
 * WeChat is installed and whether WeChat Pay can be offered.
 */
package com.xd.sdk.payment.utils

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

/**
 * 微信支付相关帮助类
 */
class WXPayApiHelper {
    private var wxApi: IWXAPI? = null

    /**
     * 获取微信IWXAPI实例
     *
     * @param context 上下文对象
     */
    fun getWXApi(context: Context): IWXAPI? {
        // Created only once; later calls return the cached object and ignore their context and any
        // changed app id.
        if (wxApi == null) {
            val xdConfig = XDConfigManager.getInstance().xdConfig
            wxApi = WXAPIFactory.createWXAPI(context, xdConfig?.weChatConfig?.appId)
        }

        return wxApi
    }

    /**
     * 判断是否安装微信
     */
    fun isWXAppInstalled(context: Context): Boolean {
        try {
            return getWXApi(context)?.isWXAppInstalled ?: false
        } catch (e: Throwable) {
            XDLogger.w("check wechat installed error: $e")
        }

        return false
    }

    /**
     * 判断微信支付是否开启
     *
     * @param context 上下文对象
     */
    fun isWXPayEnable(context: Context): Boolean {
        val xdConfig = XDConfigManager.getInstance().xdConfig

        // Enabled only with a non-empty app id and WeChat reported installed; a null API counts as
        // not installed.
        if (xdConfig?.weChatConfig?.appId.isNullOrEmpty() ||  getWXApi(context)?.isWXAppInstalled != true) {
            return false
        }

        return true
    }

    companion object {
        /**
         * Shared instance, created once under a lock on first access.
         */
        val instance: WXPayApiHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WXPayApiHelper()
        }
    }
}
