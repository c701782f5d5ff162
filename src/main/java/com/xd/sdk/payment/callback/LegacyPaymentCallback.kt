package com.xd.sdk.payment.callback

import com.xd.sdk.payment.entities.LegacyOrderInfo
import com.xd.sdk.payment.wallet.LegacyPaymentResult

/**
 * The result callback of the checkout dialog and the pay channels. A channel reports through
 * onPaymentCallbackReal: the inner callback runs first, then onPaymentCallback.
 */
abstract class LegacyPaymentCallback<T> {

    /**
     * The order this payment is for; the trade number is stored on it once the order is created.
     */
    var originOrderInfo: LegacyOrderInfo? = null

    private var innerCallBack: ((LegacyPaymentResult, Any?) -> Unit)? = null

    open fun onPaymentCallback(errorInfo: LegacyPaymentResult?, extendsObj: Any?) {
    }

    fun onPaymentCallbackReal(errorInfo: LegacyPaymentResult, extendsObj: Any?) {
        innerCallBack?.invoke(errorInfo, extendsObj)
        onPaymentCallback(errorInfo, extendsObj)
    }

    fun fillOrderInfo(orderInfo: LegacyOrderInfo) {
        originOrderInfo = orderInfo
    }

    fun setInnerCallBack(innerCallBack: (LegacyPaymentResult, Any?) -> Unit) {
        this.innerCallBack = innerCallBack
    }
}
