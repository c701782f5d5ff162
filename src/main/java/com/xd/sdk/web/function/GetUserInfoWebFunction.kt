/*
 * Returns the signed-in user to the page, fetched by calling getCurrentUser on the XDAccount
 * service through IscServiceManager once the SDK reports it is initialized. A null user produces a
 * Failed response, and so does any exception raised during the lookup, the latter carrying the
 * exception message.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

/**
 * 获取用户信息
 *
 */
class GetUserInfoWebFunction : IWebFunction {

    override fun getName(): String {
        return "getUserInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = "sdk not initialized"))
            return
        }
        runCatching {
            // The account service offers the signed-in user; no user means there is none to give.
            val user = IscServiceManager.getService("XDAccount").getMethod("getCurrentUser").call<XDGUser?>()
            if (user != null) {
                callbackFunction.callback(WebBridgeResponse.Success(data = user))
                // runCatching is inline, so this return leaves handler and the no-user failure
                // below is skipped.
                return
            }
            callbackFunction.callback(WebBridgeResponse.Failed(msg = "getUserInfo failed: no user"))
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "getUserInfo failed"))
        }
    }
}
