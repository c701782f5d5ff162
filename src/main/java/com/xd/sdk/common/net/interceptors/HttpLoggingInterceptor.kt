package com.xd.sdk.common.net.interceptors

import com.xd.sdk.core.log.XDLogger
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request and its answer through XDLogger: with Level.BODY the line, the headers and
 * the bodies (answers through peekBody, so the caller still reads them whole); Level.NONE logs
 * nothing.
 */
class HttpLoggingInterceptor : Interceptor {

    enum class Level {
        NONE,
        BODY
    }

    @Volatile
    private var level = Level.NONE

    fun setLevel(level: Level): HttpLoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (level == Level.NONE) {
            return chain.proceed(request)
        }
        val requestBody = request.body?.let { body ->
            Buffer().also { body.writeTo(it) }.readUtf8()
        }
        XDLogger.d("--> ${request.method} ${request.url}\n${request.headers}${requestBody ?: ""}")
        val startNs = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            XDLogger.d("<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = (System.nanoTime() - startNs) / 1_000_000
        val responseBody = runCatching { response.peekBody(MAX_LOGGED_BODY).string() }.getOrDefault("")
        XDLogger.d("<-- ${response.code} ${response.request.url} (${tookMs}ms)\n$responseBody")
        return response
    }

    private companion object {
        const val MAX_LOGGED_BODY = 64 * 1024L
    }
}
