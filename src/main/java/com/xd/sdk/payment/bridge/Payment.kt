/*
 * Declares the four payment operations the bridge delegates to. Each one reports its outcome as a
 * single String handed to an optional callback rather than as a typed result.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
interface Payment {
    fun handlePendingTransaction(activity: Activity?, paramsJson: JSONObject?, callback: ((result: String) -> Unit)?)
    fun payWithParams(activity: Activity?, paramsJson: JSONObject?, callback: ((result: String) -> Unit)?)
    fun queryPendingPurchases(callback: ((result: String) -> Unit)?)
    fun queryWithProductIds(productIds: Array<out String>?, callback: ((result: String) -> Unit)?)
}
