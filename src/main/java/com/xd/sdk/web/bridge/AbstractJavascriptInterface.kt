/*
 * Base object exposed to page scripts. JavaScript calls send for a synchronous string reply, and
 * calls response to deliver the answer to a native request; that answer is matched by callbackId
 * in the shared callback map and run on the main thread.
 */
package com.xd.sdk.web.bridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface

abstract class AbstractJavascriptInterface(callbackMap: MutableMap<String,WebBridgeCallback>) {

    val mainHandler = Handler(Looper.getMainLooper())
    private val callbackMap: MutableMap<String,WebBridgeCallback> = callbackMap

    @JavascriptInterface
    fun send(data: String?, callbackId: String?): String {
        return send(data)
    }

    abstract fun send(data: String?): String

    @JavascriptInterface
    fun response(data: String?, callbackId: String?) {
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        mainHandler.post {
            // remove makes each callback fire at most once, so a second response with the same id
            // finds nothing.
            val callback = callbackMap.remove(callbackId)
            callback?.callback(data ?: "")
        }
    }

    companion object {
        const val TAG = "AbstractJavascriptInterface"
    }

}
