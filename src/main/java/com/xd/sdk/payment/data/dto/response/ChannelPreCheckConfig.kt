/*
 * Data class holding a single nullable url, with value-based equality and copy.
 */
package com.xd.sdk.payment.data.dto.response

data class ChannelPreCheckConfig(
    val url: String?
)
