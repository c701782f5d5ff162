/*
 * Turns DLC purchase and query results into strings for an engine bridge callback. Each result is
 * built as a JSON object. If building or delivering it throws, runCatching sends a fixed
 * plain-text failure message instead and logs the cause under the TapLicense tag.
 */
package com.taptap.sdk.license.internal.enginebridge

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.license.TapTapDLCCallback
import kotlinx.serialization.encodeToString
import org.json.JSONObject

internal class BridgeDLCCallback(private val callback: EngineBridgeCallback) : TapTapDLCCallback {
    override fun onPurchaseResult(skuId: String, status: Int) {
        runCatching {
            val result = JSONObject().apply {
                put("orderDLC", skuId)
                // The status goes out as text, so status 1 becomes "orderStatus":"1" rather than a
                // number.
                put("orderStatus", "$status")
            }.toString()
            callback.onResult(result)
        }.onFailure {
            // This fallback is plain text, not JSON, so receivers must accept both shapes.
            callback.onResult("purchase DLC failed")
            TapLogger.loge(
                "TapLicense",
                "onPurchaseResult failed, cause=${it.message}",
                it
            )
        }
    }

    override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        runCatching {
            val result = JSONObject().apply {
                put("queryCode", resultCode)
                // An encoding failure is logged and leaves the query result empty
                val queryResult = try {
                    // The map is encoded to JSON text and stored as a string value, so {"a":1}
                    // arrives escaped inside queryResult; a null map encodes as the text null.
                    TapJson.json.encodeToString(resultList)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
                put("queryResult", queryResult)
            }.toString()
            callback.onResult(result)
        }.onFailure {
            callback.onResult("query DLC failed")
            TapLogger.loge(
                "TapLicense",
                "onQueryResult failed, cause=${it.message}",
                it
            )
        }
    }
}
