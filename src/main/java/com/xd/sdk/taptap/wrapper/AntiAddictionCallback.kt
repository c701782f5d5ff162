package com.xd.sdk.taptap.wrapper

fun interface AntiAddictionCallback {
    /**
     * extra may be null.
     */
    fun onCallback(code: AntiAddictionCode, extra: Map<String, Any>?)
}
