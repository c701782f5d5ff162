package com.xd.sdk.account.v2.domain.auth.taptap

import android.app.Activity
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper

/**
 * What an authorization feature works with: the host activity, the TapTap permissions to ask for
 * and the callback that receives the TapTap login result.
 */
data class AuthContext(
    val activity: Activity,
    val permissions: Array<String>,
    val callback: LoginCallbackWrapper
)
