/*
 * Reads the network type on every request, so a change of network takes effect on the next call
 * without rebuilding the client.
 */
package com.xd.sdk.common.net.interceptors

import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.utils.LifeUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Gives a request more time on a slow mobile network (2G, 3G); other networks keep the client's
 * timeouts.
 */
internal class DynamicTimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // A failing lookup counts as an unknown type, so the request goes on with the client's own
        // timeouts instead of failing.
        val timeoutSeconds = when (runCatching { NetworkUtils.getNetworkType(LifeUtil.getApp()) }.getOrNull()) {
            "2G" -> SLOW_2G_TIMEOUT_SECONDS
            "3G" -> SLOW_3G_TIMEOUT_SECONDS
            else -> return chain.proceed(chain.request())
        }
        // One value covers connect, read and write and holds for this call only; on 2G each of the
        // three may take up to 30 s.
        return chain.withConnectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .withReadTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .withWriteTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .proceed(chain.request())
    }

    private companion object {
        const val SLOW_2G_TIMEOUT_SECONDS = 30
        const val SLOW_3G_TIMEOUT_SECONDS = 20
    }
}
