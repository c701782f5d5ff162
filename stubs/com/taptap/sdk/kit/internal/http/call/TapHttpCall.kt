// Stand-in for the TapTap SDK kit's HTTP layer: runs one request on the IO dispatcher, retries
// failed connections as the retry policy says, and parses the body.
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpParam
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TapHttpCall<T>(
    private val param: TapHttpParam,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry,
) {
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        var attempt = 0
        while (true) {
            try {
                return@withContext Result.success(execute())
            } catch (e: IOException) {
                attempt++
                val wait = retry.delayBefore(attempt)
                TapLogger.logw("TapHttp", "${param.url} failed (${e.message}), retry=${wait != null}")
                if (wait == null) return@withContext Result.failure(TapTapException(e.message ?: e.toString()))
                delay(wait)
            } catch (e: Exception) {
                return@withContext Result.failure(e as? TapTapException ?: TapTapException(e.message))
            }
        }
        @Suppress("UNREACHABLE_CODE")
        Result.failure(TapTapException("unreachable"))
    }

    private fun execute(): T {
        val query = param.queries.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val url = if (query.isEmpty()) param.url else param.url + "?" + query
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = param.method
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            param.headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            return parser.parse(code, body)
        } finally {
            connection.disconnect()
        }
    }
}
