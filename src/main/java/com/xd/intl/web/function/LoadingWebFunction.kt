package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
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
            val duration = jsonObject.optInt("duration", -1)

            if (show) {
                if (duration > 0) {
                    TDSToastManager.instance().showLoading(webView.providerActivity(), duration * 1000)
                } else {
                    TDSToastManager.instance().showLoading(webView.providerActivity())
                }
            } else {
                TDSToastManager.instance().dismiss()
            }
        }
    }
}
