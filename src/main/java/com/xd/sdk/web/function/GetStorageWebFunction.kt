/*
 * Reads a string saved for the page from the private web_bridge_sp SharedPreferences file. It
 * looks up the payload's key, falls back to its defaultValue, and returns the result as value in a
 * Success map.
 */
package com.xd.sdk.web.function

import android.content.Context
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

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
            val value = LifeUtil.getApp().getSharedPreferences("web_bridge_sp", Context.MODE_PRIVATE).getString(json.optString("key"), json.optString("defaultValue"))
            callbackFunction.callback(
                WebBridgeResponse.Success(data = mapOf("value" to value))
            )
        }.onFailure {
            // Only JSON parse failures reach this branch, because the preferences read runs in
            // onSuccess, outside runCatching.
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "error"))
        }
    }
}
