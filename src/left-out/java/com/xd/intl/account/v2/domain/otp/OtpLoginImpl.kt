/*
 * Wraps a one-shot OTP dialog in a Single. Subscribing builds an OtpLoginDialogFragment for the
 * given otpType and shows it on the activity's fragment manager. The listener's Result then
 * becomes exactly one success or one error on the emitter. Nothing happens until the Single is
 * subscribed, because all of the work sits inside Single.create.
 */
package com.xd.intl.account.v2.domain.otp

import android.app.Activity
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.ui.otp.OtpLoginDialogFragment
import com.xd.intl.account.v2.ui.otp.OtpType
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Otp implementation that shows [OtpLoginDialogFragment] and emits its result
 *
 * @property otpType [OtpType]
 */
internal class OtpLoginImpl<T : Any>(private val otpType: OtpType) : OtpTask<T> {
    override fun process(activity: Activity): Single<T> =
        Single.create { emitter: SingleEmitter<T> ->
            val dialogFragment =
                OtpLoginDialogFragment.newInstance(otpType, object : OtpLoginDialogFragment.OnOtpResultListener {
                    override fun onResult(result: Result<T>) {
                        // A result that arrives after the subscriber has disposed is logged and
                        // dropped instead of being emitted.
                        if (emitter.isDisposed) {
                            XDLogger.w("OtpLogin emitter is disposed")
                            return
                        }

                        if (result.isSuccess) {
                            result.getOrNull()?.let { data ->
                                emitter.onSuccess(data)
                                return
                            }
                        }

                        // A success without data is reported as an unknown failure
                        emitter.onError(
                            result.exceptionOrNull() ?: LoginException.UnknownException(
                                "OtpLogin failed with unknown exception"
                            )
                        )
                    }
                })

            // The dialog is shown only while the activity is not finishing and this instance is
            // not already added; otherwise the listener is never reached and nothing is emitted.
            if (!activity.isFinishing && !dialogFragment.isAdded) {
                dialogFragment.show(
                    activity.fragmentManager,
                    "EmailOtpDialogFragment"
                )
            }
        }
}
