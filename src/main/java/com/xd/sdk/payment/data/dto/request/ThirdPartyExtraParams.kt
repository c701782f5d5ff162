/*
 * Holds a product id and a price, with the price stored as a whole-number Long.
 */
package com.xd.sdk.payment.data.dto.request

data class ThirdPartyExtraParams(
    val productId: String,
    val price: Long
)
