package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.payment.api.XDGPaymentParams

/**
 * What every payment implementation checks before a payment starts.
 */
abstract class BasePayment {

    /**
     * A payment needs a signed-in user, whose id the order carries, and a product id.
     */
    protected fun validatePayment(activity: Activity, paymentParams: XDGPaymentParams): XDResult<Boolean> {
        if (GlobalUserStore.getCurrentXDUser()?.id.isNullOrEmpty()) {
            return XDResult.Failure(XDGError.notLoginError())
        }
        if (paymentParams.productId.isEmpty()) {
            return XDResult.Failure(XDGError(60001, "productId is empty"))
        }
        return XDResult.Success(true)
    }
}
