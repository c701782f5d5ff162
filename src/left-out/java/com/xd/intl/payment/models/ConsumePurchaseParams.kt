/*
 * Holds the order identifiers, token, state and acknowledgement flag of one purchase as one value.
 */
package com.xd.intl.payment.models

data class ConsumePurchaseParams(
    val xdOrderId: String?,
    val billingOrderId: String?,
    val purchaseToken: String?,
    val purchaseState: Int,
    val productId: String?,
    val isAcknowledged: Boolean
)
