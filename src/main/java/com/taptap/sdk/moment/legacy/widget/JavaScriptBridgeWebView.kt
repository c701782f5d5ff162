/*
 * Each call from the page moves to the main thread and runs the handler registered under its name.
 * The handler's answer is posted back as a script call that carries the page's callback id.
 */
package com.taptap.sdk.moment.legacy.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * A WebView whose page calls native handlers by name through window.TapMomentBridge.send(name,
 * data, callbackId); each answer goes back to the page's TapMomentBridge.onResult(callbackId,
 * result).
 */
@SuppressLint("SetJavaScriptEnabled")
class JavaScriptBridgeWebView(context: Context) : WebView(context) {
    fun interface WebViewJavascriptBridgeResponseCallback {
        fun onResult(data: String)
    }

    fun interface BridgeHandler {
        fun handle(data: String, callback: WebViewJavascriptBridgeResponseCallback)
    }

    /**
     * Maps each name to one handler.
     */
    private val handlers = HashMap<String, BridgeHandler>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(object {
            @JavascriptInterface
            fun send(name: String, data: String?, callbackId: String) {
                // Bridge methods are called off the main thread, so the call is posted. A null
                // data arrives as an empty string.
                mainHandler.post { callHandler(name, data.orEmpty()) { answer(callbackId, it) } }
            }
        }, "TapMomentBridge")
    }

    /**
     * A second handler under the same name replaces the first.
     */
    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    /** Runs the named handler; an unknown name answers {"err":"no handler"}. */
    fun callHandler(name: String, data: String, callback: WebViewJavascriptBridgeResponseCallback) {
        // A handler may answer later, from any thread.
        handlers[name]?.handle(data, callback)
            ?: callback.onResult(JSONObject().put("err", "no handler: $name").toString())
    }

    private fun answer(callbackId: String, result: String) {
        // Posted again because evaluateJavascript runs on the UI thread, while the answer may come
        // from another thread. quote turns both values into escaped JS string literals, and the
        // script does nothing when window.TapMomentBridge is missing.
        mainHandler.post {
            evaluateJavascript("window.TapMomentBridge && TapMomentBridge.onResult(${JSONObject.quote(callbackId)}, ${JSONObject.quote(result)})", null)
        }
    }
}
