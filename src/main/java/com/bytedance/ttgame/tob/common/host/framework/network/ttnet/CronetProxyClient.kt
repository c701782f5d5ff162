/*
 * Lets the host pick which ICronetClient implementation serves Cronet calls. setup stores the real
 * class and tells SsCronetHttpClient to use this proxy, which the library then builds by its class
 * name. Each proxy creates its own real client on the first forwarded call and passes every
 * interface method through unchanged. setup must run before any forwarded call, because reading
 * the lateinit class earlier throws UninitializedPropertyAccessException.
 */
package com.bytedance.ttgame.tob.common.host.framework.network.ttnet

import android.content.Context

import com.bytedance.frameworks.baselib.network.http.cronet.ICronetClient
import com.bytedance.frameworks.baselib.network.http.cronet.impl.SsCronetHttpClient

import androidx.annotation.Keep

import java.net.HttpURLConnection
import java.util.concurrent.Executor

// Registered as the custom Cronet client; every call goes to a lazily created instance of the real client class.
@Keep
class CronetProxyClient : ICronetClient {

    companion object {

        @JvmStatic
        fun setup(realClientClass: Class<out ICronetClient>) {
            sRealClientClass = realClientClass;
            // Only a class name string is passed, so the Keep annotation matters: the shrinker
            // must not rename or drop this class.
            SsCronetHttpClient.setCustomCronetClientClass(CronetProxyClient::class.java.name)
        }


        /**
         * Shared by all proxies; a later setup affects only proxies that have not yet built their
         * client.
         */
        private lateinit var sRealClientClass: Class<out ICronetClient>
    }

    /**
     * Lazy is synchronized by default, so concurrent first calls build one instance; newInstance
     * needs a public no-arg constructor and its exceptions surface from that first call.
     */
    private val mClient: ICronetClient by lazy {
        sRealClientClass.newInstance()
    }

    override fun getCronetInternalErrorCode(connection: HttpURLConnection?): Int {
        return mClient.getCronetInternalErrorCode(connection);
    }

    override fun getCronetVersion(): String {
        return mClient.getCronetVersion();
    }

    override fun getRequestMetrics(connection: HttpURLConnection?, metricsMap: Map<String?, Any?>?) {
        mClient.getRequestMetrics(connection, metricsMap)
    }

    override fun isCronetHttpURLConnection(connection: HttpURLConnection?): Boolean {
        return mClient.isCronetHttpURLConnection(connection)
    }

    override fun openConnection(context: Context?, url: String?, enableHttpDns: Boolean, userAgent: String?, requestFinishedInfoExecutor: Executor?): HttpURLConnection {
        return mClient.openConnection(context, url, enableHttpDns, userAgent, requestFinishedInfoExecutor)
    }

    override fun setCronetBootFailureChecker(checker: ICronetClient.ICronetBootFailureChecker?) {
        mClient.setCronetBootFailureChecker(checker)
    }

    override fun setCronetEngine(context: Context?, enableQuic: Boolean, enableHttp2: Boolean, enableSdch: Boolean, enableHttpDns: Boolean, userAgent: String?, requestFinishedInfoExecutor: Executor?, forceInit: Boolean) {
        return mClient.setCronetEngine(context, enableQuic, enableHttp2, enableSdch, enableHttpDns, userAgent, requestFinishedInfoExecutor, forceInit)
    }
}
