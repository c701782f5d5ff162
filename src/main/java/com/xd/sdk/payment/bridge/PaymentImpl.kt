/*
 * Parses bridge arguments into XDGPayment calls and routes each outcome back through a callback
 * class that serializes it to a string. Purchase and pending-purchase handling both need an
 * Activity and build XDGPaymentParams from JSON fields. The two queries need no Activity and only
 * log and forward their input.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.XDGPayment
import com.xd.sdk.payment.api.XDGPaymentParams
import java.util.Arrays
import org.json.JSONObject

@Keep
class PaymentImpl : Payment {
    override fun handlePendingTransaction(
        activity: Activity?,
        paramsJson: JSONObject?,
        callback: ((result: String) -> Unit)?
    ) {
        XDLogger.i("Bridge call handlePendingTransaction: paramsJson: $paramsJson")
        // With no Activity the SDK is not called at all. The callback instead gets an error map
        // with code 60020 and message "activity is null", serialized the same way as SDK errors.
        if (activity == null) {
            val map = mapOf(
                "error" to mapOf(
                    "code" to 60020,
                    "msg" to "activity is null"
                )
            )

            callback?.invoke(GsonUtils.obj2Json(map))
            return
        }
        val params = paramsJson
        val builder = XDGPaymentParams.newBuilder()
        // Each string field is read with opt and kept only if it is a String, so {"productId":
        // 123} or a JSON null leaves productId null. A null paramsJson sets no field at all.
        if (params != null) {
            builder.setGameOrderId(params.opt("gameOrderId").takeIf { it is String } as? String)
            builder.setProductId(params.opt("productId").takeIf { it is String } as? String)
            builder.setProductName(params.opt("productName").takeIf { it is String } as? String)
            // optDouble gives NaN when payAmount is missing or not numeric.
            builder.setPayAmount(params.optDouble("payAmount"))
            builder.setRoleId(params.opt("roleId").takeIf { it is String } as? String)
            builder.setServerId(params.opt("serverId").takeIf { it is String } as? String)
            // The JSON key is "extra", but it fills the ext field.
            builder.setExt(params.opt("extra").takeIf { it is String } as? String)
            // Only this path passes pendingPurchaseToken; payWithParams ignores that key.
            builder.setPendingPurchaseToken(params.opt("pendingPurchaseToken").takeIf { it is String } as? String)
        }
        XDGPayment.handlePendingPurchase(activity, builder.build(),
            PendingTransactionResultCallback(callback)
        )
    }

    override fun payWithParams(
        activity: Activity?,
        paramsJson: JSONObject?,
        callback: ((result: String) -> Unit)?
    ) {
        XDLogger.i("Bridge call payWithParams: paramsJson: $paramsJson")
        // Same Activity check and error shape as handlePendingTransaction.
        if (activity == null) {
            val map = mapOf(
                "error" to mapOf(
                    "code" to 60020,
                    "msg" to "activity is null"
                )
            )

            callback?.invoke(GsonUtils.obj2Json(map))
            return
        }
        val params = paramsJson
        val builder = XDGPaymentParams.newBuilder()
        // Same field parsing as handlePendingTransaction, minus the pending purchase token.
        if (params != null) {
            builder.setGameOrderId(params.opt("gameOrderId").takeIf { it is String } as? String)
            builder.setProductId(params.opt("productId").takeIf { it is String } as? String)
            builder.setProductName(params.opt("productName").takeIf { it is String } as? String)
            builder.setPayAmount(params.optDouble("payAmount"))
            builder.setRoleId(params.opt("roleId").takeIf { it is String } as? String)
            builder.setServerId(params.opt("serverId").takeIf { it is String } as? String)
            builder.setExt(params.opt("extra").takeIf { it is String } as? String)
        }
        XDGPayment.payWithParams(activity, builder.build(),
            PayWithParamsResultCallback(callback)
        )
    }

    override fun queryPendingPurchases(callback: ((result: String) -> Unit)?) {
        XDLogger.i("Bridge call queryPendingTransactions")
        XDGPayment.queryPendingPurchase(
            QueryPendingPurchasesCallback(callback)
        )
    }

    override fun queryWithProductIds(
        productIds: Array<out String>?,
        callback: ((result: String) -> Unit)?
    ) {
        // A null array becomes an empty list, so the SDK query still runs and the log line below
        // prints null.
        val list = productIds?.toList() ?: emptyList()
        XDLogger.i("Bridge call queryWithProductIds: ${Arrays.toString(productIds)}")
        XDGPayment.queryWithProductIds(list,
            QueryWithProductIdsCallback(callback)
        )
    }
}
