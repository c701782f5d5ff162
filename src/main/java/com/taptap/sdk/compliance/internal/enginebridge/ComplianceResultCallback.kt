/*
 * Turns compliance results for the engine bridge into a JSON string that holds the code and the
 * optional extras map, then passes it to EngineBridgeCallback.onResult.
 */
package com.taptap.sdk.compliance.internal.enginebridge

import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.logInfo
import org.json.JSONObject

internal class ComplianceResultCallback(private val callback: EngineBridgeCallback) :
    TapTapComplianceCallback {
    override fun onComplianceResult(code: Int, extra: Map<String, Any>?) {
        val extrasJson = extra?.let {
            val json = JSONObject()
            it.forEach { (key, value) ->
                json.put(key, value)
            }
            json
        }

        val result = JSONObject().apply {
            put("code", code)
            // org.json drops a key put with null, so null extra gives {"code":500} and extra
            // {"a":1} gives {"code":500,"extras":{"a":1}}.
            put("extras", extrasJson)
        }.toString()

        logInfo("engine bridge callback: result=$result")
        callback.onResult(result)
    }
}
