/*
 * Passes each request through unchanged, then feeds the response's Date header, in epoch
 * milliseconds, to ServerTimeManager; a missing or unparsable header sends 0 instead.
 */
package com.xd.intl.common.net.interceptors

import com.xd.intl.common.utils.ServerTimeManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 校正本地时间
 */
class ServerTimeInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val rep = chain.proceed(chain.request())
        // 更新服务器时间
        ServerTimeManager.getInstance().updateServerTime(rep.headers.getDate("date")?.time ?: 0L)
        return rep
    }
}
