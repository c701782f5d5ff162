/*
 * Bridges a page request named evaluateJavascript to WebRequest.evalJavascript. The JSON payload
 * supplies functionName, url and data, and the WebView's activity is attached. Whatever result
 * evalJavascript hands back is returned to the page inside a Success response. A payload that
 * fails to parse as JSON is answered with a Failed response carrying the parse message.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import org.json.JSONObject

/**
 * 执行JS代码
 *
 */
class EvaluateJavascriptFunction : IWebFunction {
    override fun getName(): String {
        return "evaluateJavascript"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            webView.providerActivity()?.let {
                // Evaluation runs only when the WebView can provide an activity. data uses opt, so
                // it passes through whatever JSON value is stored there, including a nested
                // object, an array or null.
                WebRequest.evalJavascript(
                    WebParams.newBuilder()
                        .activity(it)
                        .functionName(json.optString("functionName"))
                        .url(json.optString("url"))
                        .data(json.opt("data"))
                        .build()
                ) { result ->
                    callbackFunction.callback(
                        WebBridgeResponse.Success(
                            data = result
                        )
                    )
                }
            }
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(error = it.message ?: "error"))
        }
    }

    companion object {
        const val TAG = "evaluateJavascript"
    }
}
