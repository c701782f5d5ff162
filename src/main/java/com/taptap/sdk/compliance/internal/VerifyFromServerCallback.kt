/*
 * Sends the server's identity verification outcome back to TapComplianceInternal for the held
 * activity. A state goes to handleVerifyResult, and any failure calls handleVerifyError without
 * the exception.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class VerifyFromServerCallback(private val activity: Activity) : TapTapCallback<IdentityVerifyState> {
    override fun onSuccess(result: IdentityVerifyState) {
        TapComplianceInternal.handleVerifyResult(activity, result)
    }

    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.handleVerifyError(activity)
    }
}
