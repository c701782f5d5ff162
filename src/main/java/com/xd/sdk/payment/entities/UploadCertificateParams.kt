/*
 * Immutable value bundling order identifiers, the raw callback text, and server, role and game
 * data; channelType defaults to 2 and paymentType to 0 when the caller omits them.
 */
package com.xd.sdk.payment.entities

data class UploadCertificateParams(
    val outTradeNo: String,
    val productId: String,
    val rawCallback: String,
    val tradeNo: String,
    val bankTradeNo: String,
    val orderType: Int,
    val serverId: String,
    val roleId: String,
    val gameExt: String,
    val channelType: Int = 2,
    val paymentType: Int = 0
)
