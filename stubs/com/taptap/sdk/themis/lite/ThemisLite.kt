// Stand-in for TapSDK 3's Themis device id (com.taptap.sdk.themis.lite): it hands the callback a
// random device id, made once per process, as the tdid.
package com.taptap.sdk.themis.lite

import java.util.UUID

interface ThemisLiteCallback {
    fun tdidCallback(tdid: String?)
    fun gidDataCallback(gidData: String?)
}

object ThemisLite {
    private val tdid by lazy { UUID.randomUUID().toString() }

    @JvmStatic
    fun InitThemis_v3(clientId: String, callback: ThemisLiteCallback, extra: String, timeout: Long) {
        callback.tdidCallback(tdid)
    }
}
