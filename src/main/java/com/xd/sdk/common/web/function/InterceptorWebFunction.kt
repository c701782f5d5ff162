/*
 * Forwards a web page's JSON payload, unchanged, to the engine's "interceptor" function and relays
 * the engine's reply to the page's callback.
 */
package com.xd.sdk.common.web.function

import com.xd.sdk.enginebridge.BridgeExtension
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

class InterceptorWebFunction : IWebFunction {

    override fun getName(): String {
        return "interceptor"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        // A payload that isn't JSON or lacks a string `functionName` is dropped silently, with no
        // callback.
        val functionName = runCatching { JSONObject(data).getString("functionName") }.getOrNull() ?: return
        // For example, "onPayCallback" matches case-insensitively, so `shouldCallback` becomes
        // false.
        val shouldCallback = functionName.contains("callback", ignoreCase = true).not()
        BridgeExtension.callEngineFunction("interceptor", data, shouldCallback) {
            callbackFunction.callback(it)
        }
    }
}
