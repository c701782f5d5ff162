package com.xd.sdk.payment.api

/**
 * Names of the supported payment channels.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PayType {
    /**
     * SOURCE retention means nothing checks these channel names at runtime.
     */
    companion object {
        const val ALIPAY = "Alipay"
        const val WECHAT_PAY = "WeChatPay"
        const val CLOUD_QUICK_PAY = "CloudQuickPay"
    }
}
