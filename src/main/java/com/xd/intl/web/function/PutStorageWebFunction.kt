package com.xd.intl.web.function

import com.xd.intl.common.utils.SP
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class PutStorageWebFunction : IWebFunction {
    override fun getName(): String = "put"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")

        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val key = jsonObject.optString("key")
            val value = jsonObject.optString("value")
            SP.getSP("web_bridge_sp").putString(key, value)
        }
    }
}
