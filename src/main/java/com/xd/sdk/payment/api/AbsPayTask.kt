/*
 * Abstract contract for a payment channel: identify it by name and number, then start payment
 * through goRealPay.
 */
package com.xd.sdk.payment.api

import android.app.Activity
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean

abstract class AbsPayTask {

    /**
     * Mutable and null until a caller assigns it.
     */
    var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null

    abstract fun getPayChannelName(): String
    abstract fun getPayChannelType(): Int
    abstract fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: LegacyPaymentCallback<Any>?
    )
}
