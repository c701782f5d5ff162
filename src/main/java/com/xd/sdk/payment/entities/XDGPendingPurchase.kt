/*
 * Holds a purchase token and a product id, both nullable, so either one may be absent.
 */
package com.xd.sdk.payment.entities

data class XDGPendingPurchase(
    val purchaseToken: String?,
    val productId: String?
)
