package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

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
        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(error = "sdk not initialized"))
            return
        }
        runCatching {
            IscServiceManager.service("XDAccount").method("getUser").call<Void>(object : Callback<XDGUser> {
                override fun onCallback(t: XDGUser?, e: XDGError?) {
                    if (e == null) {
                        callbackFunction.callback(WebBridgeResponse.Success(data = t))
                        return
                    }
                    callbackFunction.callback(WebBridgeResponse.Failed(error = e.message ?: "getUserInfo failed"))
                }
            })
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(error = it.message ?: "getUserInfo failed"))
        }
    }
}
