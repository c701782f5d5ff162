/*
 * Turns the outcome of a purchase into one result string and passes it to the lambda. An error
 * goes under the key "error" and a successful XDGOrderInfo under "orderInfo", each map serialized
 * by GsonUtils.obj2Json.
 */
package com.xd.sdk.payment.bridge

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo

internal class PayWithParamsResultCallback(
    private val callback: ((result: String) -> Unit)?
) : PaymentResultCallback<XDGOrderInfo> {
    override fun onError(xdgError: XDGError) {
        val resultMap = mapOf("error" to xdgError)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }

    override fun onSuccess(data: XDGOrderInfo) {
        val resultMap = mapOf("orderInfo" to data)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }
}
