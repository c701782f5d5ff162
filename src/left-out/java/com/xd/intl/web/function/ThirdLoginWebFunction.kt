/*
 * Handles the page's "auth" call by logging in through the "XDAccount" service's "loginByType"
 * method, with the entry type named in the JSON payload. The page is answered through the bridge
 * callback. Whether an error is present decides success. Any exception thrown while parsing or
 * dispatching becomes a Failed response holding only the exception message, or "error" when it has
 * none.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

//第三方账号验证
class ThirdLoginWebFunction : IWebFunction {
    override fun getName(): String {
        return "auth"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name " + getName() + " \n with data: $data ")
        runCatching {
            val entryType = JSONObject(data).optString("loginEntryType")
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(entryType)
            IscServiceManager.service("XDAccount").method("loginByType").call(loginEntryType, object : Callback<XDGUser>{
                override fun onCallback(user: XDGUser?, error: XDGError?) {
                    // Success depends only on the error being absent, not on the user. So a null
                    // user with no error still yields Success with null data.
                    if (error == null) {
                        callbackFunction.callback(WebBridgeResponse.Success(data = user))
                    }else {
                        // The failure sends the XDGError object itself as data. Its message names
                        // the entry type instead of using the error's own message.
                        callbackFunction.callback(
                            WebBridgeResponse.Failed(data = error, msg = "auth by $loginEntryType failed"))
                    }
                }
            })
        }.onFailure { error ->
            callbackFunction.callback(WebBridgeResponse.Failed(msg=error.message ?: "error"))
        }
    }
}
