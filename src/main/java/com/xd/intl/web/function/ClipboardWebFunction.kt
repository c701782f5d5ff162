package com.xd.intl.web.function

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import org.json.JSONObject

/**
 * 剪切板操作（复制/粘贴）
 *
 */
class ClipboardWebFunction : IWebFunction {
    override fun getName(): String {
        return "clipboard"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            when (json.optString("type").lowercase()) {
                "copy" -> {
                    val text = json.optString("text")
                    webView.providerActivity()?.getSystemService(Context.CLIPBOARD_SERVICE)
                        ?.let { it as? ClipboardManager }
                        ?.setPrimaryClip(ClipData.newPlainText("text", text))
                }

                "paste" -> {
                    webView.providerActivity()?.getSystemService(Context.CLIPBOARD_SERVICE)
                        ?.let { it as? ClipboardManager }
                        ?.primaryClip
                        ?.run {
                            if (itemCount > 0) {
                                getItemAt(0).text?.toString()
                            } else {
                                callbackFunction.callback(WebBridgeResponse.Failed(error = "clipboard is empty"))
                                return
                            }
                        }
                        ?.let {
                            callbackFunction.callback(
                                WebBridgeResponse.Success(
                                    data = mapOf(
                                        "text" to it
                                    )
                                )
                            )
                            return
                        }
                    // No clipboard service, no clip or no text in the first item
                    callbackFunction.callback(WebBridgeResponse.Failed(error = "clipboard is empty"))
                }
            }
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(error = it.message ?: "error "))
        }
    }
}
