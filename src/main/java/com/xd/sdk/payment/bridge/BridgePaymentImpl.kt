/*
 * Adapts bridge calls to the Payment interface. Each override forwards its arguments unchanged to
 * a PaymentImpl. It also turns the bridge's IBridgeCallback into a String lambda that passes the
 * result text to onResult.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import org.json.JSONObject

class BridgePaymentImpl : BridgePayment {
    /**
     * Created once per BridgePaymentImpl, and every override delegates to this same instance.
     */
    private val _impl: Payment = PaymentImpl()

    override fun handlePendingTransaction(
        activity: Activity?,
        paramsJson: JSONObject?,
        callback: IBridgeCallback?
    ) {
        // A null callback stays null rather than being wrapped, so whatever result is produced
        // downstream goes nowhere.
        _impl.handlePendingTransaction(
            activity,
            paramsJson,
            callback?.let { cb -> { result: String -> cb.onResult(result) } }
        )
    }

    override fun payWithParams(
        activity: Activity?,
        paramsJson: JSONObject?,
        callback: IBridgeCallback?
    ) {
        _impl.payWithParams(
            activity,
            paramsJson,
            callback?.let { cb -> { result: String -> cb.onResult(result) } }
        )
    }

    override fun queryPendingPurchases(callback: IBridgeCallback?) {
        _impl.queryPendingPurchases(callback?.let { cb -> { result: String -> cb.onResult(result) } })
    }

    override fun queryWithProductIds(productIds: Array<String>?, callback: IBridgeCallback?) {
        _impl.queryWithProductIds(
            productIds,
            callback?.let { cb -> { result: String -> cb.onResult(result) } }
        )
    }
}
