/*
 * Saves a string value sent by a page under a given key in the app-private preferences file
 * "web_bridge_sp". The callback is not called, and malformed data is ignored.
 */
package com.xd.sdk.web.function

import android.content.Context
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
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
            // apply() writes asynchronously, and any earlier value under the same key is
            // overwritten.
            LifeUtil.getApp().getSharedPreferences("web_bridge_sp", Context.MODE_PRIVATE).edit().putString(key, value).apply()
        }
    }
}
