package com.xd.sdk.common.callback

/**
 * Result of XDGCommon.initSDK: success, or the reason it failed.
 */
fun interface XDGInitCallback {
    fun initCallback(success: Boolean, message: String)
}
