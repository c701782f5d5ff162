/*
 * Bridges the page's "bind" call to the "XDAccount" service's "bindByType" method, using the login
 * entry type named in the JSON payload. The service's Boolean result is turned into a
 * WebBridgeResponse for the page. An exception thrown while parsing the payload or dispatching the
 * call is caught and reported as a Failed response with success set to false.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

//绑定第三方账号
class ThirdBindWebFunction : IWebFunction {

    override fun getName(): String {
        return "bind"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name " + getName() + " \n with data: $data ")
        runCatching {
            // optString gives an empty string when "loginEntryType" is missing, and that name is
            // passed as is to getLoginEntryTypeByName. A payload that is not valid JSON throws
            // here and ends in onFailure.
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(JSONObject(data).optString("loginEntryType"))
            IscServiceManager.service("XDAccount").method("bindByType").call(loginEntryType, object : Callback<Boolean>{
                override fun onCallback(success: Boolean?, error: XDGError?) {
                    // Only a result of exactly true counts as success. A null or false result
                    // gives Failed, carrying the raw flag and the error's message, or "bind
                    // failed" when there is no message.
                    callbackFunction.callback(
                        if ( success == true) WebBridgeResponse.Success(data = mapOf("success" to success))
                        else WebBridgeResponse.Failed(data = mapOf("success" to success),
                                msg = error?.message ?: "bind failed")
                    )
                }
            })
        }.onFailure { error ->
            callbackFunction.callback(
                WebBridgeResponse.Failed(data = mapOf("success" to false),
                    msg = error.message ?: "bind failed")
            )
        }
    }
}
