/*
 * Passes a user status change reported by the page to the status callback held by the "XDAccount"
 * service. The callback is looked up on every call, and then the "userStatus" and "message" fields
 * of the JSON payload are forwarded to it. The bridge callback is never answered.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

//SDK 状态变化给 web 层
class UserStatusFunction : IWebFunction {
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
        XDLogger.i("Web bridge callFunction name $TAG \n with data: $data ")
        // This lookup runs outside runCatching, so an exception from the service call or the cast
        // propagates to handler's caller. A null result makes the forwarding below a no-op.
        val statusCallback =  IscServiceManager.service("XDAccount").method("getUserStatusChangeCallback").call() as XDGUserStatusChangeCallback?
        runCatching {
            JSONObject(data)
        }.getOrNull()?.apply {
            // optInt gives 0 when "userStatus" is missing or not numeric, and optString gives an
            // empty message, so an incomplete payload still fires the callback.
            val userStatus = this.optInt("userStatus")
            val message = this.optString("message")
            statusCallback?.userStatusChange(userStatus, message)
        }
    }
}
