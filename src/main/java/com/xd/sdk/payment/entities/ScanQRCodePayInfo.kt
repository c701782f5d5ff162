/*
 * Immutable record of a QR-code payment; it implements Serializable so it can pass through Java
 * serialization, and pollingTime, nowTime and timeExpire may be null.
 */
package com.xd.sdk.payment.entities

import java.io.Serializable

data class ScanQRCodePayInfo(
    val payType: String,
    val payUrl: String,
    val tradeNo: String,
    val pollingTime: Int?,
    val nowTime: Long?,
    val timeExpire: Long?,
    val amount: Double
) : Serializable
