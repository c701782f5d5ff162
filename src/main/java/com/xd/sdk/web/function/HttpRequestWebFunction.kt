/*
 * Turns a page's "httpRequest" bridge call into a native GET or POST and reports the result to the
 * page. handler checks that the SDK is initialized and parses the JSON payload. It then passes
 * url, requestType, headers and params to buildWebNetworkRequest, which returns a Single from the
 * WebApi service, or null for an unsupported method. The Single is subscribed with an optional
 * loading indicator around it. Results, network errors, unsupported types, bad JSON and the
 * uninitialized case all go back as a WebBridgeResponse through callbackFunction. json2Obj
 * converts JSON text into typed maps for the headers and parameters.
 */
package com.xd.sdk.web.function

import android.annotation.SuppressLint
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.web.api.WebApi
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class HttpRequestWebFunction : IWebFunction {

    override fun getName(): String = "httpRequest"

    private fun buildWebNetworkRequest(
        url: String,
        requestType: String,
        headers: JSONObject?,
        params: JSONObject?
    ): Single<JsonObject>? {
        // The XD gateway's service, with its host-change, timeout, common-query and server-time interceptors
        val service = Api.getInstance().getXDBizService(WebApi::class.java)

        // The method is lowercased before matching, so "GET" and "Post" both work. Any other
        // value, including the empty string from a missing key, yields null, which handler reports
        // as unsupported.
        return when (requestType.lowercase()) {
            "get" -> {
                // If headers or params are absent or can't become a Map<String, String> (for
                // example, a nested object value), an empty map is sent instead.
                service.get(
                    url,
                    headers?.toString()?.json2Obj<Map<String, String>>() ?: mapOf(),
                    params?.toString()?.json2Obj<Map<String, String>>() ?: mapOf()
                )
            }
            "post" -> {
                // Params are sent as the raw JSON text with an application/json type. With no
                // params the body is null.
                service.post(
                    url,
                    headers?.toString()?.json2Obj<Map<String, String>>() ?: mapOf(),
                    params?.let { body ->
                        body.toString().toRequestBody("application/json".toMediaTypeOrNull())
                    }
                )
            }
            else -> {
                null
            }
        }
    }

    /**
     * The value returned by subscribe is discarded, which is why the lint check is suppressed.
     */
    @SuppressLint("CheckResult")
    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")

        // This is checked before parsing, so a call made before initialization fails with this
        // message even if its payload is malformed.
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }

        // Malformed data throws here and ends in the onFailure branch, which passes the exception
        // message to the page.
        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val requestType = jsonObject.optString("requestType")
            // optString returns "" for a missing key, so a missing url is still passed on as an
            // empty string.
            val url = jsonObject.optString("url")
            val headers = jsonObject.optJSONObject("headers")
            val params = jsonObject.optJSONObject("params")
            val extra = jsonObject.optJSONObject("extra")

            // This is null when "extra" is absent, and only an explicit true shows the loader.
            val showLoading = extra?.optBoolean("showLoading")

            // The elvis fallback after subscribe is reached only when this chain is null, meaning
            // an unsupported requestType. For a supported method the observer reports the outcome.
            buildWebNetworkRequest(url, requestType, headers, params)?.doOnSubscribe {
                if (showLoading == true) {
                    LoadingManager.showLoading(webView.providerActivity())
                }
            }?.doFinally {
                // doFinally runs after success, error or disposal. The dismiss is unconditional,
                // so it also closes a loader that this call did not open.
                LoadingManager.dismissLoading()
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

/**
 * The reified T inside an anonymous TypeToken keeps the full generic type, such as Map<String,
 * String>, for Gson. Null or empty input, and any parse failure, yield null.
 */
inline fun <reified T> String?.json2Obj(): T? {
    if (this.isNullOrEmpty()) return null
    return runCatching { GsonUtils.getGson().fromJson<T>(this, object : TypeToken<T>() {}.type) }.getOrNull()
}
