// Stand-in for the TapTap SDK compliance module (com.taptap.sdk.compliance), the CN real-name and
// anti-addiction service, a sign-in service. The check stays in force: this build reaches no
// real-name service, so no user is ever verified. startup answers 9002 (real-name not met), the
// identity query answers "not verified", and a payment is never allowed.
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import java.util.concurrent.CopyOnWriteArrayList

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}

object TapTapCompliance {
    private val callbacks = CopyOnWriteArrayList<TapTapComplianceCallback>()
    private var userId: String? = null

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        if (TapTapSdk.baseOptions.none { it is TapTapComplianceOptions }) {
            notifyComplianceResult(1200, mapOf("description" to "compliance options are not set"))
            return
        }
        this.userId = userId
        queryIdentityState(activity, userId, object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) {
                if (!result.verified) notifyComplianceResult(9002, mapOf("description" to "real-name verification is not met"))
            }

            override fun onFail(exception: com.taptap.sdk.kit.internal.exception.TapTapException) {
                notifyComplianceResult(1200, mapOf("description" to (exception.message ?: "")))
            }
        })
    }

    @JvmStatic
    fun exit() {
        userId = null
    }

    @JvmStatic
    fun checkPaymentLimit(activity: Activity, amount: Int, callback: TapTapCallback<CheckPaymentResult>) {
        TapLogger.logi("TapCompliance", "checkPaymentLimit amount=$amount user=$userId")
        callback.onSuccess(CheckPaymentResult(false, "the payment limit of an unverified user is in force"))
    }

    /** Asks the real-name service for the user's state; no user of this build is verified. */
    @JvmStatic
    fun queryIdentityState(activity: Activity, userId: String?, callback: TapTapCallback<IdentityVerifyState>) {
        callback.onSuccess(IdentityVerifyState(verified = false, userId = userId))
    }

    /** Hands a compliance code to every registered callback. */
    @JvmStatic
    fun notifyComplianceResult(code: Int, extra: Map<String, Any>?) {
        TapLogger.logi("TapCompliance", "result code=$code extra=$extra")
        callbacks.forEach { it.onComplianceResult(code, extra) }
    }
}
