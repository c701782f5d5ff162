/*
 * Writes text sent by a page to the native log at a level picked by "logLevel". The callback is
 * never used, and malformed data is silently ignored.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class LogWebFunction : IWebFunction {
    override fun getName(): String = "log"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")

        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val logLevel = jsonObject.optString("logLevel")
            val text = jsonObject.optString("text")

            // Matching is exact and case-sensitive. "debug", "INFO", or a missing level all fall
            // through to error level.
            when (logLevel) {
                "DEBUG" -> {
                    XDLogger.d(text)
                }
                "WARN" -> {
                    XDLogger.w(text)
                }
                else -> {
                    XDLogger.e(text)
                }
            }
        }
    }
}
