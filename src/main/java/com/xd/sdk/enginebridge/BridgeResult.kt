/*
 * Holds a bridge call's outcome for a callback id, turned into JSON through Gson.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson

data class BridgeResult(
    val code: Int,
    val message: String,
    val callbackId: String,
    val content: String,
    val onceTime: Boolean = false
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR = -1
    }
}

/**
 * A new Gson is built per call, so nothing is cached between serialisations.
 */
fun BridgeResult.toJson(): String {
    return Gson().toJson(this)
}
