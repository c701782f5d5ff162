// Stand-in for the TapTap SDK kit's HTTP layer: response parsing and retry policy. TapTap's API
// answers {"success": bool, "data": {...}}; the default parser hands "data" to the module.
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

interface TapHttpParser<T> {
    fun parse(code: Int, body: String): T

    class SdkDefaultParser<T>(private val block: (JsonObject?) -> T?) : TapHttpParser<T> {
        override fun parse(code: Int, body: String): T {
            val root = Json.parseToJsonElement(body).jsonObject
            val data = root["data"] as? JsonObject
            if (code !in 200..299 || root["success"]?.jsonPrimitive?.booleanOrNull == false) {
                val msg = (data?.get("msg") ?: data?.get("error"))?.jsonPrimitive?.contentOrNull
                throw TapTapException("request failed: code=$code, msg=$msg")
            }
            return block(data) ?: throw TapTapException("response data can not be parsed")
        }
    }
}

interface TapHttpRetry {
    /** The wait before attempt number [attempt] (1 for the first retry), or null to stop. */
    fun delayBefore(attempt: Int): Long?

    class SdkDefault(private val backoff: LongArray) : TapHttpRetry {
        override fun delayBefore(attempt: Int): Long? = backoff.getOrNull(attempt - 1)
    }
}
