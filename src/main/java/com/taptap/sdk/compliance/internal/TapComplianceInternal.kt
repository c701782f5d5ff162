package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.login.TapTapLogin

/**
 * The steps of the compliance check after the real-name config is fetched: the user's identity is
 * verified (with the TapTap token when the player signed in with TapTap, otherwise by the server),
 * and the outcome reaches the game's compliance callbacks as a code.
 */
internal object TapComplianceInternal {
    private const val CODE_LOGIN_SUCCESS = 500
    private const val CODE_INVALID_CLIENT_OR_NETWORK_ERROR = 1200
    private const val CODE_REAL_NAME_STOP = 9002

    private var userId: String? = null

    fun checkUserIdentification(activity: Activity) {
        val callback = if (TapTapLogin.getCurrentTapAccount() != null) {
            VerifyWithTapTokenCallback(activity)
        } else {
            VerifyFromServerCallback(activity)
        }
        TapTapCompliance.queryIdentityState(activity, userId, callback)
    }

    fun handleVerifyResult(activity: Activity, state: IdentityVerifyState) {
        userId = state.userId ?: userId
        if (state.verified) {
            notifyMessageInternal(CODE_LOGIN_SUCCESS, emptyMap())
        } else {
            notifyMessageInternal(CODE_REAL_NAME_STOP, mapOf("description" to "real-name verification is not met"))
        }
    }

    fun handleVerifyError(activity: Activity) {
        notifyMessageInternal(CODE_INVALID_CLIENT_OR_NETWORK_ERROR, mapOf("description" to "identity verification failed"))
    }

    fun notifyMessageInternal(code: Int, extras: Map<String, Any>) {
        TapTapCompliance.notifyComplianceResult(code, extras)
    }
}
