// Stand-in for the TapTap SDK kit's HTTP layer: a module's API host and the requests built on it.
// Requests go out through HttpURLConnection (see TapHttpCall).
package com.taptap.sdk.kit.internal.http

class TapNetApi(private val host: () -> String) {
    fun get(path: String): TapHttpParam = TapHttpParam("GET", host() + path)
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
