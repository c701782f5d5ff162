/*
 * Rewrites each outgoing OkHttp request in three steps: it rebuilds the URL with common query
 * parameters stamped with the calibrated server time, adds the current language header, and adds a
 * signed Authorization header when a user access token exists. One timestamp is read and used for
 * both the URL and the signature, so the two always agree.
 */
package com.xd.intl.common.net.interceptors

import android.util.Log
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.net.rest.SignHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ServerTimeManager
import com.xd.intl.common.utils.XDLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 动态更改请求参数，修改请求url，指定时间戳
 */
class CommonQueriesRewriteInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val timestamp = ServerTimeManager.getInstance().calibrationTime
        val newUrl = CommonParameterManager.getInstance().buildNewRequestUrl(oldRequest, timestamp)

        val newRequestBuilder = oldRequest.newBuilder()
        newRequestBuilder.url(newUrl)
        val newRequest = newRequestBuilder.build()

        val requestBuilder = newRequest.newBuilder()
        val newAcceptLanguage = Res.INSTANCE.lang
        // addHeader appends, so a request that already carries Accept-Language ends up with two
        // values.
        requestBuilder.addHeader("Accept-Language", newAcceptLanguage)
        // If signing rejects its arguments, the error is only logged and the request still goes
        // out, just without Authorization.
        try {
            val token = GlobalUserStore.currentAccessToken
            if (token != null) {
                Log.d("HttpEventListener" , "${newUrl.host},${newUrl.port}")
                // Signs the rewritten URL's path, host and port rather than the original
                // request's, so the signature covers what is actually sent.
                val authorization = SignHelper.createToken(
                    method = oldRequest.method,
                    uri = CommonParameterManager.requestPath(newUrl),
                    host = newUrl.host,
                    port = newUrl.port,
                    kid = token.kid,
                    macKey = token.macKey,
                    ts = timestamp
                )
                requestBuilder.addHeader("Authorization", authorization)
            }
        } catch (e: IllegalArgumentException) {
            XDLogger.e(e.message)
        }
        return chain.proceed(requestBuilder.build())
    }
}
