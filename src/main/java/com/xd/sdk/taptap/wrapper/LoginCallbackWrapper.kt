/*
 * A single-method callback that receives exactly one LoginResult per call.
 */
package com.xd.sdk.taptap.wrapper

fun interface LoginCallbackWrapper {
    fun onLoginResult(result: LoginResult)
}
