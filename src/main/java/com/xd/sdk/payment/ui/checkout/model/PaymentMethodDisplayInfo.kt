/*
 * Describes one payment method for checkout display: label, drawable icon, display type, and
 * QR-code and recommended flags.
 */
package com.xd.sdk.payment.ui.checkout.model

import androidx.annotation.DrawableRes

data class PaymentMethodDisplayInfo(
    val displayName: String,
    @param:DrawableRes val icon: Int,
    val displayType: DisplayType,
    val useQrCode: Boolean = false,
    val isRecommend: Boolean = false,
)
