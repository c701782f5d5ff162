package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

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
            webView.providerWebViewController()?.providerJsBridgeData(
                TAG, json
            )
        }
    }

    companion object {
        const val TAG = "gameMessage"
    }
}
