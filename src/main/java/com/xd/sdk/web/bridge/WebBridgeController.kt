/*
 * Native side of a message bridge with a web view. Construction registers the script interface
 * under xd_jsbridge and all known web functions; callHandler sends requests to the page, and
 * sendResponse answers page requests. Outgoing messages become JSON, then Base64, and are passed
 * to WebViewJavascriptBridge._handleMessageFromNative on the main thread. Requests wait in
 * messageQueue until stickyWebEventHandler flushes them once an activity exists, and after that
 * they go out directly.
 */
package com.xd.sdk.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bean.JSRequest
import com.xd.sdk.web.bean.JSResponse
import com.xd.sdk.web.function.WebFunctionHolder
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WebBridgeController constructor(private val webView: IBridgeWebView) {

    /**
     * Shared with WebBridgeJavascriptImpl and keyed by the JAVA_CB_ id sent with each request; the
     * script interface removes each entry when the page replies.
     */
    private val bridgeCallbackMap = mutableMapOf<String,WebBridgeCallback>()
    /**
     * Non-null means requests are still buffered; stickyWebEventHandler sets it to null for good.
     */
    private var messageQueue: MutableList<Any>? = mutableListOf()
    private var mUniqueId = 0
    /**
     * Functions that pages may call, keyed by getName(); a later registration with the same name
     * replaces the earlier one.
     */
    val handlerCallbackMap = mutableMapOf<String, IWebFunction>()

    /**
     * Order matters for name clashes: module functions are registered last and overwrite default
     * ones with the same name.
     */
    init {
        addJavascriptInterface()
        registerDefaultHandler()
        registerModuleHandler()
    }

    private fun addJavascriptInterface(){
        webView.addJavascript(WebBridgeJavascriptImpl(webView,this,bridgeCallbackMap),"xd_jsbridge")
    }

    /**
     *  javascript asset injected js file to string
     */
     private fun assetFile2Str(c: Context, urlStr: String): String? {
        var `in`: InputStream? = null
        try {
            `in` = c.assets.open(urlStr)
            val bufferedReader = BufferedReader(InputStreamReader(`in`))
            var line: String? = null
            val sb = StringBuilder()
            do {
                line = bufferedReader.readLine()
                if (line == null) break
                if (!line.matches("^\\s*\\/\\/.*".toRegex())) {
                    sb.append(line)
                }
            } while (line != null)
            bufferedReader.close()
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            `in`?.close()
        }
        return null
    }

    private fun dispatchMessage(message: Any) {
        val messageJson: String = GsonUtils.obj2Json(message)
        XDLogger.i("WebBridge dispatch message: \n$messageJson")
        val javascriptCommand = kotlin.runCatching {
            // Base64 keeps quotes, backslashes and line breaks in the JSON from breaking out of
            // the single-quoted script literal below.
            Base64.encodeToString(messageJson.toByteArray(),Base64.NO_WRAP)
        }.onFailure {
            XDLogger.e("WebBridge dispatch message error: ${it.message}")
        }.getOrNull() ?: return
        val command = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", javascriptCommand)
        // evaluate runs only on the main thread; calls from other threads are posted there.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            this.webView.evaluate(command, null)
        } else {
            Handler(Looper.getMainLooper()).post {
                this.webView.evaluate(command, null)
            }
        }
    }

    private fun queueMessage(message: Any) {
        messageQueue?.let {
            it.add(message)
        } ?: run {
            dispatchMessage(message)
        }
    }

    private fun registerDefaultHandler() {
        val defaultHandlerList = WebFunctionHolder.defaultHandler
        defaultHandlerList.forEach {
            registerHandler(it)
        }
    }

    private fun registerModuleHandler(){
        // Each triple gives a class name to load, the service name to look up, and the method that
        // returns that service's web functions.
        val serviceList = listOf(
            Triple("com.xd.sdk.account.isc.IscXDAccountService", "XDAccount","getAccountWebFunctions"),
            Triple("com.xd.sdk.common.isc.IscBridgeCommonService", "XDBridgeCommon","providerWebFunctions"),
            Triple("com.xd.sdk.sharing.isc.IscSharingService", "XDSharing","providerWebFunctions")
        )
        val result = serviceList.flatMap {
            // A missing class or failing call for one service is logged in debug builds and yields
            // an empty list, so the other services still register.
            kotlin.runCatching {
                if(!IscServiceManager.hasService(it.second)){
                    IscServiceManager.register(Class.forName(it.first))
                }
                IscServiceManager.getService(it.second).getMethod(it.third).call() as List<IWebFunction>
            }.onFailure { error->
                if(EnvHelper.isLogDebuggable()){
                    XDLogger.d("registerModuleHandler error: [service:${it.second}, method:${it.third}], reason: ${error.message}")
                }
            }.getOrNull() ?: emptyList()
        }
        result.forEach { registerHandler(it) }
    }

    /**
     * 请求js交互
     */
    fun callHandler(handlerName: String, data:Any?, callback: ((String)->Unit)?) {
        // Only requests with a callback get an id. For example, the third request at thread time
        // 1520 ms gets JAVA_CB_3_1520; without a callback the id is empty.
        val callbackId = callback?.let { jsCallback ->
            String.format("JAVA_CB_%s", "${++mUniqueId}_${SystemClock.currentThreadTimeMillis()}").also {
                bridgeCallbackMap[it] = object : WebBridgeCallback {
                    override fun callback(data: String) {
                        jsCallback(data)
                    }
                }
            }
        } ?: ""
        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(callbackId,data,handlerName))
        }
    }

    fun registerHandler(handler: IWebFunction) {
        handlerCallbackMap[handler.getName()] = handler
    }

    fun release(){
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }

    fun sendResponse(data: Any?, callbackId: String) {
        // An empty callbackId means the page expects no reply, so nothing is sent.
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        val response = JSResponse(callbackId,data)
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            dispatchMessage(response)
        } else {
            Handler(Looper.getMainLooper()).post {
                dispatchMessage(response)
            }
        }
    }

    /**
     * 粘性web事件处理
     */
    fun stickyWebEventHandler(){
        // Nothing is flushed until the web view supplies an activity; the queue is then drained in
        // order and disabled.
        webView.providerActivity()?.let {
            messageQueue?.forEach {
                dispatchMessage(it)
            }
            messageQueue = null
        }
    }
    companion object{
        const val TAG = "WebBridgeController"
    }
}
