package com.xd.sdk.payment.entities

/**
 * The created order. payUrl is what the channel pays with (the QR content, or the app's order
 * string); pollingTime is in seconds and timeExpire in epoch milliseconds.
 */
data class CheckPayResult(
    val payUrl: String?,
    val tradeNo: String,
    val paymentEnvCode: Int,
    val pollingTime: Int?,
    val timeExpire: Long?
)
