/*
 * Wraps a one-time-passcode dialog in an RxJava Single. Subscribing builds the dialog for the
 * given OTP type and shows it on the activity. The dialog's one result callback then becomes a
 * success or an error.
 */
package com.xd.sdk.account.v2.domain.otp

import android.app.Activity
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.ui.otp.OtpLoginDialogFragment
import com.xd.sdk.account.v2.ui.otp.OtpType
import com.xd.sdk.core.log.XDLogger
import io.reactivex.Single

class OtpLoginImpl<T : Any>(
    private val otpType: OtpType
) : OtpTask<T> {
    override fun process(activity: Activity): Single<T> {
        return Single.create { emitter ->
            val otpLoginFragment =
                OtpLoginDialogFragment.newInstance(otpType, object : OtpLoginDialogFragment.OnOtpResultListener {
                    @Suppress("UNCHECKED_CAST")
                    override fun onResult(result: Result<Any>) {
                        // The dialog can report after the subscriber has gone. A disposed emitter
                        // is only logged, and nothing is delivered.
                        if (emitter.isDisposed) {
                            XDLogger.w("OtpLogin emitter is disposed")
                            return
                        }
                        // A success without a value is reported as an error
                        val value = result.getOrNull()
                        if (value != null) {
                            // T is erased, so this cast is not checked here. A value of the wrong
                            // type fails only where the subscriber uses it.
                            emitter.onSuccess(value as T)
                            return
                        }
                        emitter.onError(
                            result.exceptionOrNull()
                                ?: LoginException.UnknownException("OtpLogin failed with unknown exception")
                        )
                    }
                })
            // The dialog is shown only on an activity that is not finishing, and only when this
            // fragment is not already added.
            if (!activity.isFinishing && !otpLoginFragment.isAdded) {
                val manager = activity.fragmentManager
                otpLoginFragment.show(manager, "EmailOtpDialogFragment")
            }
        }
    }
}
