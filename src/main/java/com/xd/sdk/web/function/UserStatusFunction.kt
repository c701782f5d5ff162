/*
 * Passes a page-reported user status to the account service's onUserStatusChanged method, with an
 * integer status and a message read from the JSON payload. No reply is sent, and failures are only
 * logged.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class UserStatusFunction : IWebFunction {

    companion object {
        const val TAG = "registerUserStatusListener"
    }

    override fun getName(): String {
        return TAG
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val jsonObj = runCatching {
            JSONObject(data)
        }.getOrNull() ?: return
        // optInt yields 0 for a missing or non-numeric userStatus, so an incomplete payload still
        // notifies the service with that default.
        val userStatus = jsonObj.optInt("userStatus")
        val message = jsonObj.optString("message")
        try {
            IscServiceManager.getService("XDAccount")
                .getMethod("onUserStatusChanged")
                .call<Unit>(userStatus, message)
        } catch (t: Throwable) {
            // Lookup and call errors are logged, not rethrown, so the page never learns of them.
            XDLogger.e("Failed to notify user status change: ${t.message}")
        }
    }
}
