/*
 * Serializes the result of handling a pending purchase and hands the string to the lambda. An
 * error goes under "error", and the untyped success data goes under "orderInfo", the same key a
 * normal purchase uses.
 */
package com.xd.sdk.payment.bridge

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.callback.PaymentResultCallback

internal class PendingTransactionResultCallback(
    private val callback: ((result: String) -> Unit)?
) : PaymentResultCallback<Any> {
    override fun onError(xdgError: XDGError) {
        val resultMap = mapOf("error" to xdgError)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }

    override fun onSuccess(data: Any) {
        val resultMap = mapOf("orderInfo" to data)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }
}
