package com.xd.intl.web.function

import com.xd.intl.common.utils.SP
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import org.json.JSONObject

/**
 *  读取SP
 *
 */
class GetStorageWebFunction : IWebFunction {
    override fun getName(): String {
        return "get"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            val value = SP.getSP("web_bridge_sp").getString(json.optString("key"), json.optString("defaultValue"))
            callbackFunction.callback(
                WebBridgeResponse.Success(data = mapOf("value" to value))
            )
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(error = it.message ?: "error"))
        }
    }
}
