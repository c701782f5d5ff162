package com.xd.sdk.payment.entities

import java.io.Serializable

/**
 * The order a checkout pays for. orderId is the trade number, empty until the order is created.
 */
class LegacyOrderInfo(
    var orderId: String,
    val productId: String?,
    val roleId: String?,
    val serverId: String?,
    val ext: String?,
    val channelType: Int,
    val orderStatus: Int,
    val gameOrderId: String?,
    val isSandbox: Boolean
) : Serializable
