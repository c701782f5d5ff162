/*
 * Builds the channel settings for a named pay type by mapping each supported name to fixed
 * channel-type, sub-channel and payment-type values.
 */
package com.xd.sdk.payment.entities

/**
 * Description 支付渠道
 */
data class PayChannelTypeBean(val channelType: Int, val channelName: String, val subChannelCode: String?, val paymentType: Int) {

    companion object {
        @JvmStatic
        fun generateByPayType(payType: String): PayChannelTypeBean {
            // The name is kept as channelName. WeChatPay and Alipay share channel type 13 and
            // payment type 1 and differ only in subChannelCode. An unrecognised name throws
            // instead of returning a default.
            return when (payType) {
                "CloudQuickPay" -> {
                    PayChannelTypeBean(21, payType, null, 3)
                }
                "WeChatPay" -> {
                    PayChannelTypeBean(13, payType, "wx_pub_qr", 1)
                }
                "Alipay" -> {
                    PayChannelTypeBean(13, payType, "alipay_qr", 1)
                }
                else -> throw IllegalArgumentException("Unknown pay type: $payType")
            }
        }
    }
}
