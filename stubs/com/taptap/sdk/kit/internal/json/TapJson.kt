// Stand-in for the TapTap SDK kit: the shared kotlinx-serialization Json of the TapTap modules.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    @JvmStatic
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    inline fun <reified T> fromJson(text: String?): T? =
        text?.let { runCatching { json.decodeFromString<T>(it) }.getOrNull() }
}
