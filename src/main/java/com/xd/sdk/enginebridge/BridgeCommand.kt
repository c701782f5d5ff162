/*
 * Holds one call request decoded from JSON: the service and method to run, the arguments as a
 * string, and callback settings. Malformed JSON is logged and becomes null.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

data class BridgeCommand(
    val service: String,
    val method: String,
    val args: String,
    val callback: Boolean, 
    val callbackId: String,
    val onceTime: Boolean
) {
    companion object {
        /**
         * 从JSON字符串解析为BridgeCommand对象
         */
        fun fromJson(json: String?): BridgeCommand? {
            return try {
                // Only JsonSyntaxException is caught here, and Gson returns null rather than
                // throwing for null input.
                Gson().fromJson(json, BridgeCommand::class.java)
            } catch (e: JsonSyntaxException) {
                BridgeLogger.warn("BridgeCommand parse json error: ${e.message}")
                null
            }
        }
    }
}
