package com.xd.intl.web.function

import android.annotation.SuppressLint
import com.google.gson.JsonObject
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor
import com.xd.intl.common.net.interceptors.HttpEventListener
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor
import com.xd.intl.common.net.interceptors.ServerTimeInterceptor
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.api.WebApi
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpRequestWebFunction : IWebFunction {

    override fun getName(): String = "httpRequest"

    private fun buildOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor().setLevel(
                    if (EnvHelper.isLogDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                )
            )
            .addInterceptor(ChangeHostInterceptor())
            .addInterceptor(DynamicTimeoutInterceptor())
            .addInterceptor(CommonQueriesRewriteInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .build()
    }

    private fun buildWebNetworkRequest(
        url: String,
        requestType: String,
        headers: JSONObject?,
        params: JSONObject?
    ): Single<JsonObject>? {
        val service = Retrofit.Builder()
            .baseUrl(HostManager.getInstance().getXDBaseUrl())
            .client(buildOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(WebApi::class.java)

        return when (requestType.lowercase()) {
            "get" -> {
                service.get(
                    url,
                    headers?.toString()?.json2Obj<Map<String, Any>>() ?: mapOf(),
                    params?.toString()?.json2Obj<Map<String, Any>>() ?: mapOf()
                )
            }
            "post" -> {
                service.post(
                    url,
                    headers?.toString()?.json2Obj<Map<String, Any>>() ?: mapOf(),
                    params?.let { body ->
                        GsonUtils.obj2Json(body).toRequestBody("application/json".toMediaTypeOrNull())
                    }
                )
            }
            else -> {
                null
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")

        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }

        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val requestType = jsonObject.optString("requestType")
            val url = jsonObject.optString("url")
            val headers = jsonObject.optJSONObject("headers")
            val params = jsonObject.optJSONObject("params")
            val extra = jsonObject.optJSONObject("extra")

            val showLoading = extra?.optBoolean("showLoading")

            buildWebNetworkRequest(url, requestType, headers, params)?.doOnSubscribe {
                if (showLoading == true) {
                    TDSToastManager.instance().showLoading(webView.providerActivity())
                }
            }?.doFinally {
                TDSToastManager.instance().dismiss()
            }?.subscribe(object : NetworkObserver<JsonObject>() {
                override fun onRequestSuccess(data: JsonObject) {
                    callbackFunction.callback(WebBridgeResponse.Success(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(
                            networkError.convert2XDGError(),
                            "http request failed"
                        )
                    )
                }
            }) ?: callbackFunction.callback(
                WebBridgeResponse.Failed(
                    null,
                    "requestType: $requestType not supported"
                )
            )
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(null, it.message ?: "http request failed")
            )
        }
    }
}

inline fun <reified T> String?.json2Obj(): T? {
    if (this.isNullOrEmpty()) return null
    return GsonUtils.json2Obj(this, T::class.java)
}
