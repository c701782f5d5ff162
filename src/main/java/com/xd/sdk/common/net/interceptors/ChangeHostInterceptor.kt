package com.xd.sdk.common.net.interceptors

import com.xd.sdk.common.net.HostManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Sends a gateway request to the host HostManager ranks best, and reports how it went: a failed
 * connection or a 5xx answer lowers that host's weight, any other answer resets it.
 */
internal class ChangeHostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val hostManager = HostManager.instance
        // Only requests to one of the gateway hosts are moved; a replaced host is left as it is.
        if (!hostManager.isContainsDynamicHostUrl(request.url.host)) {
            return chain.proceed(request)
        }
        val target = hostManager.pollBaseUrl.toHttpUrlOrNull() ?: return chain.proceed(request)
        val newUrl = request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
        val response = try {
            chain.proceed(request.newBuilder().url(newUrl).build())
        } catch (e: IOException) {
            hostManager.reduceHostWeight()
            throw e
        }
        if (response.code >= 500) {
            hostManager.reduceHostWeight()
        } else {
            hostManager.resetHostWeight()
        }
        return response
    }
}
