/*
 * Holds what the checkout shows for one payment option: label, drawable, display type, and QR and
 * recommend flags.
 */
package com.xd.intl.payment.ui.checkout.model

import androidx.annotation.DrawableRes

data class PaymentMethodDisplayInfo(
    val displayName: String,
    @DrawableRes val icon: Int,
    val displayType: DisplayType,
    val useQrCode: Boolean = false,
    val isRecommend: Boolean = false
)
