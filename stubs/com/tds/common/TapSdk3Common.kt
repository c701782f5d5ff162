// Stand-in for TapSDK 3's common library (com.tds.common: TapConfig, LocalizeManager, TapLanguage,
// TapGameUtil). It holds the config and the chosen language; TapGameUtil checks the installed
// TapTap clients.
package com.tds.common.entities

import android.content.Context

class TapConfig private constructor(
    val context: Context?,
    val regionType: Int,
    val clientId: String?,
    val clientToken: String?,
    val serverUrl: String?,
) {
    class Builder {
        private var context: Context? = null
        private var regionType = 0
        private var clientId: String? = null
        private var clientToken: String? = null
        private var serverUrl: String? = null

        fun withAppContext(value: Context) = apply { context = value.applicationContext }
        fun withRegionType(value: Int) = apply { regionType = value }
        fun withClientId(value: String) = apply { clientId = value }
        fun withClientToken(value: String) = apply { clientToken = value }
        fun withServerUrl(value: String) = apply { serverUrl = value }
        fun build() = TapConfig(context, regionType, clientId, clientToken, serverUrl)
    }
}
