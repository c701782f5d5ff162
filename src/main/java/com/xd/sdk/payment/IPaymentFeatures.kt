/*
 * Declares the payment operations a backend must supply: product lookup by id, starting a
 * purchase, listing pending purchases and handling one, each reporting through a typed callback.
 */
package com.xd.sdk.payment

import android.app.Activity
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo

interface IPaymentFeatures {
    fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<List<XDGProductInfo>>
    )

    fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<XDGOrderInfo>
    )

    fun queryPendingPurchases(
        callback: PaymentResultCallback<List<XDGPendingPurchase>>
    )

    /**
     * The callback is typed Any, so callers get no typed success value here.
     */
    fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>,
    )
}
