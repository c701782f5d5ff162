/*
 * Same shape as the pre-check config: one nullable url in a data class.
 */
package com.xd.sdk.payment.data.dto.response

data class GoogleThirdPartyConfig(
    val url: String?
)
