/*
 * Holds metadata for one logged request: url, host, path, a link id and a JSON object of extra
 * fields. The constructor is private, so instances come only from the nested Builder. The Builder
 * creates the instance in init, its setters modify it and return the Builder for chaining, and
 * build returns that same instance. As a result, Builder calls made after build still change the
 * built object.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core

import org.json.JSONObject

class DygameLogExtra private constructor() {

    /**
     * Every field starts non-null, as "" or an empty JSONObject. The setters are private, so only
     * Builder writes them.
     */
    var url: String = ""
        private set
    var host: String = ""
        private set
    var path: String = ""
        private set
    var linkId: String = ""
        private set
    var logExtra: JSONObject = JSONObject()
        private set

    /**
     * Reads the key through optString with the given default. For example, a missing key with no
     * default gives "". Any exception also falls back to defaultValue.
     */
    fun getExtraInfo(key: String, defaultValue: String = ""): String {
        try {
            return logExtra.optString(key, defaultValue)
        } catch (e: Exception) {
        }
        return defaultValue
    }

    class Builder(url: String, host: String, path: String) {
        private val logExtra: DygameLogExtra

        init {
            logExtra = DygameLogExtra().also { logExtra ->
                logExtra.url = url
                logExtra.host = host
                logExtra.path = path
            }
        }

        fun build(): DygameLogExtra {
            return logExtra
        }

        fun linkId(linkId: String): DygameLogExtra.Builder {
            logExtra.linkId = linkId
            return this
        }

        fun logExtra(logExtraInfo: JSONObject): Builder {
            logExtra.logExtra = logExtraInfo
            return this
        }

    }

}
