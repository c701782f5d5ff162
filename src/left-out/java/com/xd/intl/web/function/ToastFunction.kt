/*
 * Shows a short native toast with the "message" field of the page's JSON payload, using the
 * activity the web view provides. Nothing is ever sent back through the callback.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ToastFunction : IWebFunction {
    companion object {
        const val TAG = "toast"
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

        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObj ->
            val currentActivity = webView.providerActivity()
            // Without an activity the toast is skipped silently. A missing "message" key shows an
            // empty toast, because optString returns an empty string.
            if (currentActivity != null){
                ToastUtils.showShort(currentActivity, jsonObj.optString("message"))
            }
        }.onFailure {
            // Only a payload that is not valid JSON reaches this point, and it is just logged as a
            // warning.
            XDLogger.w("show toast failed: ${it.message}")
        }
    }
}
