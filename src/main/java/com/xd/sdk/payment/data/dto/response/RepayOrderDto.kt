/*
 * Every field is nullable except supplyStatus and platform, which are plain Ints; refundAmount is
 * a nullable Double.
 */
package com.xd.sdk.payment.data.dto.response

data class RepayOrderDto(
    val tradeNo: String?,
    val productId: String?,
    val currency: String?,
    val outTradeNo: String?,
    val bankTradeNo: String?,
    val refundAmount: Double?,
    val channelId: String?,
    val channelType: String?,
    val supplyStatus: Int,
    val platform: Int
)
