/*
 * Bridges an RxJava purchase-update stream to a two-argument callback. Each emitted result is
 * delivered with a null error, and a failure is delivered as a null result with an XDGError.
 */
package com.xd.intl.payment.wallet

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.PurchaseUpdateResult
import io.reactivex.observers.DisposableObserver

class PurchaseResultSubscriber(private val mCallback: Callback<PurchaseUpdateResult>) :
    DisposableObserver<PurchaseUpdateResult>() {

    companion object {
        const val COMMON_ERROR = 1028
    }

    /**
     * Completion sends nothing, so a stream that ends without emitting never invokes the callback.
     */
    override fun onComplete() {}

    override fun onNext(result: PurchaseUpdateResult) {
        mCallback.onCallback(result, null)
    }

    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        XDLogger.e("onPurchaseResult error: " + th.message)
        val xdgError = XDGError(COMMON_ERROR, th.message)
        mCallback.onCallback(null, xdgError)
    }
}
