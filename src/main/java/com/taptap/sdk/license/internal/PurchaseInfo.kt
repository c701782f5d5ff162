package com.taptap.sdk.license.internal

import kotlinx.serialization.Serializable

/**
 * One bought DLC, an entry of the client's INAPP_PURCHASE_DATA "list".
 */
@Serializable
data class PurchaseInfo(
    val skuId: String,
    val orderId: String? = null,
    val purchaseTime: Long = 0,
)
