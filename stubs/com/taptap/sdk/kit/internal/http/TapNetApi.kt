// Stand-in for the TapTap SDK kit's HTTP layer: a module's API host and the requests built on it.
// Requests go out through HttpURLConnection (see TapHttpCall). addReplacedHostPair points a
// module's host at another base URL (the example and the tests: the stand-in server).
package com.taptap.sdk.kit.internal.http

import java.util.concurrent.ConcurrentHashMap

class TapNetApi(private val host: () -> String) {
    fun get(path: String): TapHttpParam = TapHttpParam("GET", host().let { replacedHosts[it] ?: it } + path)

    companion object {
        private val replacedHosts = ConcurrentHashMap<String, String>()

        /** Requests to originalHost (scheme and host, as the module names it) go to newHost. */
        @JvmStatic
        fun addReplacedHostPair(originalHost: String, newHost: String) {
            replacedHosts[originalHost] = newHost
        }
    }
}

class TapHttpParam(val method: String, val url: String) {
    val queries = LinkedHashMap<String, String>()
    val headers = LinkedHashMap<String, String>()

    /** The waits between attempts, in milliseconds. */
    val backoffHandler: LongArray = longArrayOf(200L, 400L)

    fun addQuery(key: String, value: String) {
        queries[key] = value
    }

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }
}
