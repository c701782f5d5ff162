/*
 * Shows a short toast with the page's "message" field. The callback is never used, so the page
 * gets no reply, and a malformed payload is only logged as a warning.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class ToastFunction : IWebFunction {

    companion object {
        const val TAG = "toast"
    }

    override fun getName(): String {
        return TAG
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $TAG \n with data: $data ")
        // Only parsing is guarded here. When the web view has no activity, the toast is skipped
        // without any log.
        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObj ->
            webView.providerActivity()?.let { activity ->
                ToastUtils.showShort(activity, jsonObj.optString("message"))
            }
        }.onFailure {
            XDLogger.w("show toast failed: ${it.message}")
        }
    }
}
