/*
 * Defines a closed set of payment display choices, each pairing a pay type with a channel; QR
 * variants keep their app's pay type.
 */
package com.xd.sdk.payment.ui.checkout.model

sealed class DisplayType(val payType: String, val channel: String) {
    object Alipay : DisplayType("Alipay", "Alipay")
    object AlipayQr : DisplayType("Alipay", "Alipay_qr")
    object WeChatPay : DisplayType("WeChatPay", "WeChatPay")
    object WeChatPayQr : DisplayType("WeChatPay", "WeChatPay_qr")
    object CloudQuickPay : DisplayType("CloudQuickPay", "CloudQuickPay")
}
