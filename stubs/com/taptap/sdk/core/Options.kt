// Stand-in for the TapTap SDK core (com.taptap.sdk.core): the init options and languages.
package com.taptap.sdk.core

import org.json.JSONObject

/** Options of one TapTap module, passed to TapTapSdk.init beside the core options. */
interface TapTapSdkBaseOptions

data class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    /** 0 for the CN region, 1 for the global one. */
    val serviceType: Int,
    val gameVersion: String? = null,
    val enableLog: Boolean = false,
    val preferredLanguage: TapTapLanguage = TapTapLanguage.AUTO,
)

enum class TapTapLanguage { AUTO, DE, EN, ES, FR, ID, JA, KO, PT, RU, TH, TR, VI, ZH_HANS, ZH_HANT }

class TapTapEventOptions private constructor(builder: Builder) : TapTapSdkBaseOptions {
    val channel = builder.channel
    val enableTapTapEvent = builder.enableTapTapEvent
    val overrideBuiltInParameters = builder.overrideBuiltInParameters
    val autoIAPEventEnabled = builder.autoIAPEventEnabled
    val oaidCert = builder.oaidCert
    val disableReflectionOAID = builder.disableReflectionOAID
    val properties = builder.properties

    class Builder {
        internal var channel: String? = null
        internal var enableTapTapEvent = true
        internal var overrideBuiltInParameters = false
        internal var autoIAPEventEnabled = true
        internal var oaidCert: String? = null
        internal var disableReflectionOAID = false
        internal var properties: JSONObject? = null

        fun channel(value: String?) = apply { channel = value }
        fun enableTapTapEvent(value: Boolean) = apply { enableTapTapEvent = value }
        fun overrideBuiltInParameters(value: Boolean) = apply { overrideBuiltInParameters = value }
        fun autoIAPEventEnabled(value: Boolean) = apply { autoIAPEventEnabled = value }
        fun setOaidCert(value: String?) = apply { oaidCert = value }
        fun disableReflectionOAID(value: Boolean) = apply { disableReflectionOAID = value }
        fun properties(value: JSONObject?) = apply { properties = value }
        fun build() = TapTapEventOptions(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
