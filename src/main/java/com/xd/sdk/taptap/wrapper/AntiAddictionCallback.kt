package com.xd.sdk.taptap.wrapper

interface AntiAddictionCallback {
    /**
     * Both extra and each of its values may be null.
     */
    fun onCallback(code: AntiAddictionCode, extra: Map<String, Any?>?)
}
