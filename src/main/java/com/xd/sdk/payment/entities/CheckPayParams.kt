package com.xd.sdk.payment.entities

/**
 * The body of createOrder.
 */
open class CheckPayParams(
    val appRoleId: String?,
    val appServerId: String?,
    val channelType: Int,
    val currency: String?,
    val orderType: Int,
    val outTradeNo: String?,
    val paymentType: Int,
    val productId: String?,
    val remark: String?,
    val userId: String?,
    val refundTradeNo: String?,
    val eventSessionId: String?,
    val price: String?,
    val priceAmountMicros: String?
)
