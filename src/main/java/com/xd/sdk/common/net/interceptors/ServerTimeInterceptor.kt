/*
 * Forwards each request unchanged, then passes the time in the response's Date header to
 * ServerTimeManager, or 0 when that header is missing or unparseable.
 */
package com.xd.sdk.common.net.interceptors

import com.xd.sdk.common.utils.ServerTimeManager

import okhttp3.Interceptor
import okhttp3.Response

internal class ServerTimeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val serverTime = chain.proceed(chain.request())
        ServerTimeManager.instance.updateServerTime(serverTime.headers.getDate("date")?.time ?: 0L)
        return serverTime
    }
}
