/*
 * Bridges the page's "bind" call to the account service. The handler reads a login entry type from
 * the JSON payload and calls the service's bindByType method with the host activity. The service's
 * result and any exception thrown before or during that call both go back through the same
 * callback, and every reply carries a success entry.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class ThirdBindWebFunction : IWebFunction {

    override fun getName(): String {
        return "bind"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        try {
            // A web view with no activity is turned into a thrown exception, so the catch below
            // reports it and the service is never called.
            val activity = webView.providerActivity()
                ?: throw IllegalStateException("activity is null")
            val jsonObj = JSONObject(data)
            val type = jsonObj.optString("loginEntryType")
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(type)
            IscServiceManager.getService("XDAccount")
                .getMethod("bindByType")
                .call<Void>(activity, loginEntryType, object : Callback<Boolean> {
                    override fun onCallback(t: Boolean?, error: XDGError?) {
                        val resultBody = mapOf("success" to t)
                        // Only an explicit true counts as success. False and null both become a
                        // failure, and its message falls back to "bind failed" when the error has
                        // none.
                        if (t == true)
                            callbackFunction.callback(WebBridgeResponse.Success(resultBody))
                        else
                            callbackFunction.callback(
                                WebBridgeResponse.Failed(
                                    resultBody,
                                    error?.message ?: "bind failed"
                                )
                            )
                    }
                })
        } catch (t: Throwable) {
            // Catches JSON parse errors, a missing activity and anything thrown by the service
            // lookup or call, and always replies with success false.
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    mapOf("success" to false),
                    t.message ?: "bind failed"
                )
            )
        }
    }
}
