/*
 * Exposes methods that page JavaScript can call to send data and to answer native calls. A
 * response looks up its pending callback by id in the shared map and removes it, so the callback
 * fires once, on the main thread.
 */
package com.xd.intl.web.bridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface

abstract class AbstractJavascriptInterface(private val callbackMap: Map<String, WebBridgeCallback>) {

    companion object {
        const val TAG = "AbstractJavascriptInterface"
    }

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    abstract fun send(data: String?): String

    @JavascriptInterface
    fun send(data: String?, responseCallbackName: String?): String {
        return send(data)
    }

    @JavascriptInterface
    fun response(data: String?, responseCallbackId: String?) {
        // empty response callback id
        if (TextUtils.isEmpty(responseCallbackId)) {
            return
        }
        mainHandler.post {
            // The cast requires the map passed in to be mutable; an unknown id yields null and
            // nothing runs.
            val callback = (callbackMap as MutableMap).remove(responseCallbackId)
            // callback js finished
            callback?.callback(data ?: "")
        }
    }
}
