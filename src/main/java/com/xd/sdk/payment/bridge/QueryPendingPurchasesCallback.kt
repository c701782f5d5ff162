/*
 * Reports the pending purchase query as one serialized string. The error goes under "error", or
 * the list of XDGPendingPurchase goes under "pendingPurchases". When the lambda is null the result
 * is discarded.
 */
package com.xd.sdk.payment.bridge

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGPendingPurchase

internal class QueryPendingPurchasesCallback(
    private val callback: ((result: String) -> Unit)?
) : PaymentResultCallback<List<XDGPendingPurchase>> {
    override fun onError(xdgError: XDGError) {
        val resultMap = mapOf("error" to xdgError)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }

    override fun onSuccess(data: List<XDGPendingPurchase>) {
        val resultMap = mapOf("pendingPurchases" to data)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }
}
