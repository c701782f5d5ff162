/*
 * Connects a bridged web view to native code in both directions. Construction installs the
 * JavaScript interface and registers handlers by name, and page calls are answered through
 * sendResponse. callHandler stores an optional reply callback under a generated id and queues the
 * request until stickyWebEventHandler flushes the queue; after that, requests are sent at once.
 * Every outgoing message becomes JSON, then Base64, and is passed to a page-side function on the
 * main thread.
 */
package com.xd.intl.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.JSRequest
import com.xd.intl.web.bean.JSResponse
import com.xd.intl.web.function.WebFunctionHolder

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WebBridgeController(private val webView: IBridgeWebView) {

    companion object {
        const val TAG = "WebBridgeController"
    }

    // 回调ID计数
    private var mUniqueId = 0

    // 回调函数池
    private val bridgeCallbackMap: MutableMap<String, WebBridgeCallback> = LinkedHashMap()

    // js消息队列
    private var messageQueue: MutableList<Any>? = ArrayList()

    /**
     * Keyed by handler name, so registering the same name again replaces the earlier handler.
     */
    val handlerCallbackMap: MutableMap<String, IWebFunction> = LinkedHashMap()

    init {
        addJavascriptInterface()
        registerDefaultHandler()
        registerModuleHandler()
    }

    // 添加JSBridge，JS调用Java
    private fun addJavascriptInterface() {
        webView.addJavascript(WebBridgeJavascriptImpl(webView, this, bridgeCallbackMap), "xd_jsbridge")
    }

    /**
     * Drops lines whose first non-blank characters are // and joins the rest with no separator, so
     * the lines "a;" and "b;" give "a;b;". Returns null if the asset cannot be read.
     */
    private fun assetFile2Str(context: Context, fileName: String): String? {
        val sb = StringBuilder()
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open(fileName)
            BufferedReader(InputStreamReader(inputStream)).apply {
                var line: String?
                while (readLine().also { line = it } != null) {
                    if (!line!!.matches("^\\s*//.*".toRegex())) {
                        sb.append(line)
                    }
                }
            }.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            inputStream?.close()
        }

        return sb.toString()
    }

    private fun dispatchMessage(msg: Any?) {
        val messageJson = GsonUtils.obj2Json(msg)
        XDLogger.i("WebBridge dispatch message: \n$messageJson")
        runCatching {
            // Base64编码Json字符串(支持表情)
            messageJson.toByteArray().let { Base64.encodeToString(it, Base64.NO_WRAP) }
        }.onFailure {
            XDLogger.e("WebBridge dispatch message error: ${it.message}")
        }.onSuccess { messageBase64 ->
            val javascript = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageBase64)
            // The web view is driven from the main thread, so calls from other threads post the
            // evaluation there.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                webView.evaluate(javascript, null)
            } else {
                Handler(Looper.getMainLooper()).post { webView.evaluate(javascript, null) }
            }
        }
    }

    private fun queueMessage(msg: Any) {
        if (messageQueue != null) {
            messageQueue?.add(msg)
        } else {
            dispatchMessage(msg)
        }
    }

    private fun registerDefaultHandler() {
        WebFunctionHolder.getDefaultHandler().forEach { registerHandler(it) }
    }

    private fun registerModuleHandler() {
        runCatching {
            (IscServiceManager.service("XDAccount").method("getAccountWebFunctions").call() as List<IWebFunction>)
        }.onSuccess {
            it.forEach { handler -> registerHandler(handler) }
        }.onFailure { if(EnvHelper.isLogDebuggable()) XDLogger.d("registerAccountHandler error: ${it.message}") }
     }

    /**
     * 调用JS函数
     */
    fun callHandler(handlerName: String, data: Any?, callback: ((response: String) -> Unit)?) {
        var callbackStr = ""
        callback?.let {
            // For example, the third callback on a thread with 1520 ms of CPU time gets the key
            // "JAVA_CB_3_1520". The key travels with the request so that the page's reply can find
            // the entry in bridgeCallbackMap.
            val callbackId = "${++mUniqueId}_${SystemClock.currentThreadTimeMillis()}"
            callbackStr = String.format("JAVA_CB_%s", callbackId)
            bridgeCallbackMap[callbackStr] = object : WebBridgeCallback {

                override fun callback(response: String) {
                    it(response)
                }
            }
        }

        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(callbackStr, data, handlerName))
        }
    }

    fun registerHandler(handler: IWebFunction) {
        handlerCallbackMap[handler.getName()] = handler
    }

    /**
     * Clears both maps; queued messages are kept.
     */
    fun release() {
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }

    fun sendResponse(data: Any?, responseCallbackId: String) {
        // Without an id the page cannot match the reply, so nothing is sent.
        if (TextUtils.isEmpty(responseCallbackId)) return
        val response = JSResponse(responseCallbackId, data)
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            dispatchMessage(response)
        } else {
            Handler(Looper.getMainLooper()).post { dispatchMessage(response) }
        }
    }

    /**
     * WebView首次加载
     */
    fun stickyWebEventHandler() {
        // Without an activity the flush is skipped, and the messages stay queued for a later call.
        webView.providerActivity() ?: return
        messageQueue?.forEach { message ->
            dispatchMessage(message)
        }
        messageQueue = null
    }
}
