/*
 * Immutable record of one purchase: item details, payment channel, currency, success flag and
 * three amount fields.
 */
package com.xd.sdk.common.entities

data class ADsPurchaseBean(
    val contentType: String,
    val contentName: String,
    val contentID: String,
    val contentNum: Int,
    val paymentChannel: String,
    val currency: String,
    val isSuccess: Boolean,
    val currencyAmount: Int,
    val amountYuan: Double,
    val amountFen: Double
)
