/*
 * Rewrites each outgoing request before it is sent. It asks CommonParameterManager for a URL that
 * carries the shared query parameters and adds an Accept-Language header. When a current access
 * token exists, it signs the method, path, host and port into an Authorization header.
 */
package com.xd.sdk.common.net.interceptors

import android.util.Log

import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.net.rest.SignHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ServerTimeManager
import com.xd.sdk.core.log.XDLogger

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 添加通用请求参数
 */
internal class CommonQueriesRewriteInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()

        // Read once and reused, so the URL parameters and the signature carry the same calibrated
        // timestamp.
        val nowTime =
            ServerTimeManager.instance.getCalibrationTime()

        // 添加通用请求参数
        val finalRequestUrl = CommonParameterManager.getInstance().buildNewRequestUrl(oldRequest, nowTime)

        val newBuilder = oldRequest.newBuilder()
            .url(finalRequestUrl)
            .build().newBuilder()
            .addHeader("Accept-Language", Res.getLang())

        try {
            GlobalUserStore.getCurrentAccessToken()?.let {
                Log.d("HttpEventListener", "${finalRequestUrl.host},${finalRequestUrl.port}")
                val authorization = SignHelper.createToken(
                    oldRequest.method,
                    CommonParameterManager.requestPath(finalRequestUrl),
                    finalRequestUrl.host,
                    finalRequestUrl.port,
                    it.kid,
                    it.macKey,
                    nowTime
                )
                newBuilder.addHeader("Authorization", authorization)
            }
        } catch (e: IllegalArgumentException) {
            XDLogger.e(e.message)
        }

        return chain.proceed(newBuilder.build())
    }
}
