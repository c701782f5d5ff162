/*
 * Public static entry point for payments. Each method runs the same gate in order: a click check,
 * then the common-module init check. It then asks PaymentFeatureFactory for a backend on every
 * call and forwards the request to it, or passes the factory error to the callback.
 */
package com.xd.sdk.payment

import android.app.Activity
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo

object XDGPayment {
    @JvmStatic
    fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<XDGOrderInfo>
    ) {
        // When this returns true the call ends silently, with no callback invoked.
        if (CheckClickHelper.antiShakeClickWithTips()) return

        // Checked before the factory, so an uninitialized SDK gets notInitError rather than a
        // factory error.
        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }
        // Created anew on each call; for the CN region this is a fresh CNPaymentFeatures.
        val pf = PaymentFeatureFactory.create()
        if (pf is XDResult.Success) {
            pf.data.payWithParams(
                activity,
                paymentParams,
                callback
            )
        }
        // The Success and Failure checks are independent; for the factory's results exactly one
        // matches, so either the backend gets the callback or the factory error is sent here.
        if (pf is XDResult.Failure) {
            callback.onError(pf.error)
        }
    }
    @JvmStatic
    fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<List<XDGProductInfo>>
    ) {
        // Same gate as payWithParams; the product id list is passed through unchecked, an empty
        // list included.
        if (CheckClickHelper.antiShakeClickWithTips()) return

        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }
        val pf = PaymentFeatureFactory.create()
        if (pf is XDResult.Success) {
            pf.data.queryWithProductIds(productIds, callback)
        }
        if (pf is XDResult.Failure) {
            callback.onError(pf.error)
        }
    }


    @JvmStatic
    fun queryPendingPurchase(callback: PaymentResultCallback<List<XDGPendingPurchase>>) {
        // Same gate order as the other methods; only the callback is forwarded to
        // queryPendingPurchases.
        if (CheckClickHelper.antiShakeClickWithTips()) return

        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }
        val pf = PaymentFeatureFactory.create()
        if (pf is XDResult.Success) {
            pf.data.queryPendingPurchases(callback)
        }
        if (pf is XDResult.Failure) {
            callback.onError(pf.error)
        }
    }

    @JvmStatic
    fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>,
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return

        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }
        val pf = PaymentFeatureFactory.create()
        if (pf is XDResult.Success) {
            pf.data.handlePendingPurchase(
                activity,
                paymentParams,
                callback,
            )
        }
        if (pf is XDResult.Failure) {
            callback.onError(pf.error)
        }
    }

}
