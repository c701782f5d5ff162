/*
 * Shows or hides the shared loading indicator when a page asks, and never calls the callback;
 * malformed data is silently ignored.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class LoadingWebFunction : IWebFunction {
    override fun getName(): String = "loading"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")

        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val show = jsonObject.optBoolean("show")
            // Duration is given in seconds and defaults to -1. For example, 3 becomes 3000 ms;
            // zero or a negative value shows the loader with no time limit.
            val duration = jsonObject.optInt("duration", -1)

            // A missing "show" reads as false, so it dismisses the loader.
            if (show) {
                if (duration > 0) {
                    LoadingManager.showLoading(webView.providerActivity(), duration * 1000L)
                } else {
                    LoadingManager.showLoading(webView.providerActivity())
                }
            } else {
                LoadingManager.dismissLoading()
            }
        }
    }
}
