package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

/**
 * Result of binding a login entry to the current user.
 */
fun interface XDGBindResultCallback {
    fun onBindResult(bindResult: Boolean, error: XDGError?)
}
