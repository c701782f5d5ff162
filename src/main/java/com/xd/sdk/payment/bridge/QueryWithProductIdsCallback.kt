/*
 * Reports the product query as one serialized string. An XDGError goes under "error", or the
 * XDGProductInfo list goes under "products". A null lambda means nothing is delivered.
 */
package com.xd.sdk.payment.bridge

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGProductInfo

internal class QueryWithProductIdsCallback(
    private val callback: ((result: String) -> Unit)?
) : PaymentResultCallback<List<XDGProductInfo>> {
    override fun onError(xdgError: XDGError) {
        val resultMap = mapOf("error" to xdgError)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }

    override fun onSuccess(data: List<XDGProductInfo>) {
        val resultMap = mapOf("products" to data)
        callback?.invoke(GsonUtils.obj2Json(resultMap))
    }
}
