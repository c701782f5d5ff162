/*
 * Immutable value pairing a game order id with product, server, role and extra strings.
 */
package com.xd.sdk.payment.entities

data class XDGOrderInfo(
    val gameOrderId: String,
    val productId: String,
    val serverId: String,
    val roleId: String,
    val extra: String
)
