/*
 * Holds the product id and price sent as a channel pre-check's extra data.
 */
package com.xd.sdk.payment.data.dto.request

data class ChannelPreCheckExtraParams(
    val productId: String, val price: Long
)
