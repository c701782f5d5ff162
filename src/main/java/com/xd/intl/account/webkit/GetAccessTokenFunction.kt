package com.xd.intl.account.webkit

import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

class GetAccessTokenFunction : IWebFunction {
    override fun getName(): String {
        return "getAccessToken"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val accessToken = GlobalUserStore.getCurrentAccessToken()
        if (accessToken == null) {
            callbackFunction.callback(
                WebBridgeResponse.Failed<Any>(
                    message = "token is empty"
                )
            )
        } else {
            callbackFunction.callback(
                WebBridgeResponse.Success<XDAccessToken>(
                    data = accessToken
                )
            )
        }
    }
}
