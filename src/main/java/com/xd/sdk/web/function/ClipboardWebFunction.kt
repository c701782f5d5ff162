/*
 * Serves the page's clipboard requests. The payload's type field picks copy, which puts the text
 * field on the system clipboard as plain text, or paste, which reads the text of the first clip
 * item. Both paths reach the ClipboardManager through the WebView's activity. They answer with the
 * text in a Success map, or with a Failed message when the service, clip or text is missing or the
 * payload is not JSON.
 */
package com.xd.sdk.web.function

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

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
                    // The trailing let runs only when both the activity and a ClipboardManager
                    // were found, because setPrimaryClip returns Unit and so never turns the chain
                    // null by itself.
                    webView.providerActivity()?.getSystemService(Context.CLIPBOARD_SERVICE)
                        ?.let { it as? ClipboardManager }
                        ?.setPrimaryClip(ClipData.newPlainText("text", text))
                        ?.let {
                            callbackFunction.callback(
                                WebBridgeResponse.Success(
                                    data = mapOf(
                                        "text" to text
                                    )
                                )
                            )
                            // onSuccess and let are inline, so this return leaves handler and the
                            // failure callback below is not also sent.
                            return
                        }
                    // No activity or no clipboard service
                    callbackFunction.callback(WebBridgeResponse.Failed(msg = "clipboard unavailable"))
                }

                "paste" -> {
                    webView.providerActivity()?.getSystemService(Context.CLIPBOARD_SERVICE)
                        ?.let { it as? ClipboardManager }
                        ?.primaryClip
                        ?.run {
                            // Only the first item is read. An empty clip answers here and returns
                            // at once, while a first item without text yields null and ends at the
                            // fallback failure below.
                            if (itemCount > 0) {
                                getItemAt(0).text?.toString()
                            } else {
                                callbackFunction.callback(WebBridgeResponse.Failed(msg = "clipboard is empty"))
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
                            // This non-local return exits handler after the Success reply, so the
                            // fallback failure is reached only when a step of the chain produced
                            // null.
                            return
                        }
                    // No clipboard service, no clip or no text in the first item
                    callbackFunction.callback(WebBridgeResponse.Failed(msg = "clipboard is empty"))
                }
            }
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "error "))
        }
    }
}
