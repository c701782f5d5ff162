/*
 * Web bridge function registered as "getAccessToken" that returns the current user's access token
 * to the page. The request data is only logged, and a missing token becomes a failed response.
 */
package com.xd.sdk.account.webkit

import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

class GetAccessTokenFunction : IWebFunction {
    override fun getName(): String {
        return "getAccessToken"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        // The incoming data appears in the info log verbatim.
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val accessToken = GlobalUserStore.getCurrentAccessToken()
        // Null means no token is stored; the page then gets a failure with message "token is
        // empty".
        if (accessToken == null) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    msg = "token is empty"
                )
            )
        } else {
            callbackFunction.callback(
                WebBridgeResponse.Success(
                    data = accessToken
                )
            )
        }
    }
}
