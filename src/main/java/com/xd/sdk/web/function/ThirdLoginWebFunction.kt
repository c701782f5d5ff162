/*
 * Handles the page's "auth" call. It resolves a login entry type from the JSON payload and asks
 * the account service's loginByType method to sign in through the host activity. The service
 * callback decides the reply: the returned user on success, or the error object on failure.
 * Exceptions raised before or during the call become a failed reply with only a message.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class ThirdLoginWebFunction : IWebFunction {

    override fun getName(): String {
        return "auth"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        try {
            val activity = webView.providerActivity()
                ?: throw IllegalStateException("activity is null")
            val jsonObj = JSONObject(data)
            val type = jsonObj.optString("loginEntryType")
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(type)
            IscServiceManager.getService("XDAccount")
                .getMethod("loginByType")
                .call<Void>(activity, loginEntryType, object : Callback<XDGUser> {
                    override fun onCallback(t: XDGUser?, error: XDGError?) {
                        // Success depends on the error being absent, not on the user being
                        // non-null, so a null user with no error is still sent as a success.
                        if (error == null) {
                            val resultBody = t
                            callbackFunction.callback(WebBridgeResponse.Success(resultBody))
                        } else {
                            // The error object itself becomes the reply body, and the message
                            // names the resolved entry type.
                            callbackFunction.callback(
                                WebBridgeResponse.Failed(
                                    error,
                                    "auth by $loginEntryType failed"
                                )
                            )
                        }
                    }
                })
        } catch (t: Throwable) {
            // Only the message is passed by name, so the body falls back to the default that the
            // response type declares.
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    msg = t.message ?: "error"
                )
            )
        }
    }
}
