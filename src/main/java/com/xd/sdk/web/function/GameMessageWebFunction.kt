/*
 * Receives data the game sends toward the page. The payload is parsed as JSON and passed, keyed by
 * the gameMessage tag, to the WebView container's providerJsBridgeData. Unparsable payloads and a
 * missing container are dropped without any response.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

/**
 * 游戏侧调用传递数据给页面JS
 *
 */
class GameMessageWebFunction : IWebFunction {
    override fun getName(): String {
        return "gameMessage"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $TAG \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            webView.providerWebViewContainer()?.providerJsBridgeData(
                TAG, json
            )
        }
    }

    companion object {
        const val TAG = "gameMessage"
    }
}
