package com.xd.sdk.payment.entities

import java.io.Serializable

/**
 * A product as the gateway's sku query returns it. salePrice is in yuan, e.g. "6.00".
 */
data class ProductSkuInfo(
    val productSkuCode: String? = null,
    val productSkuName: String? = null,
    val salePrice: String? = null,
    val displayPrice: String? = null,
    val desc: String? = null,
    val currency: String? = null
) : Serializable
