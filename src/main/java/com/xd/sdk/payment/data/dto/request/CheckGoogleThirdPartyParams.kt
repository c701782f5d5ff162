/*
 * Immutable request data that bundles country, currency, SKU, role and server with nested URL and
 * extra parameter objects.
 */
package com.xd.sdk.payment.data.dto.request

data class CheckGoogleThirdPartyParams(
    val countryCode: String,
    val currency: String,
    val productSkuCode: String,
    val roleId: String,
    val serverId: String,
    val urlParams: ThirdPartyUrlParams,
    val extra: ThirdPartyExtraParams
)
