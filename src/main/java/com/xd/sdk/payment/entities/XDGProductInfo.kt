/*
 * Immutable value holding a product's id, display price, title and description, all as non-null
 * strings.
 */
package com.xd.sdk.payment.entities

data class XDGProductInfo(
    val productId: String,
    val displayPrice: String,
    val title: String,
    val description: String,
)
