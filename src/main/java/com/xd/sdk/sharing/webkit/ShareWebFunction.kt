/*
 * Runs a share the page asks for: handler parses the JSON, picks the platform by type, builds the
 * share parameters from the same JSON and starts XDGSharing.share, whose callback answers the page
 * later. Errors found before the share starts are answered at once with a Failed reply carrying a
 * code.
 */
package com.xd.sdk.sharing.webkit

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.base.buildShareParam
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.util.ShareInternalUtility
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * The page's "share" call: {"type": SharePlatformType.type, ...the keys buildShareParam reads}.
 * The share result comes back as Success {"success": true}, or Failed with {"cancel": true} or
 * {"code": failure code}.
 */
internal class ShareWebFunction : IWebFunction {

    override fun getName(): String {
        return "share"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        try {
            // Sharing needs an activity; without one the catch below answers with code -1.
            val activity = webView.providerActivity() ?: throw IllegalStateException("activity is null")
            val jsonObj = JSONObject(data)
            // A missing or non-numeric type becomes -1 and matches no platform.
            val type = jsonObj.optInt("type", -1)
            val platform = ShareInternalUtility.getSharePlatformByType(type)
            if (platform == null) {
                // An unknown type answers with code -4, kept apart from the -1 of thrown errors.
                callbackFunction.callback(WebBridgeResponse.Failed(mapOf("code" to -4), "unsupported share type: $type"))
                return
            }
            // buildShareParam reads the other keys from the same JSON object; the reply comes from
            // this callback, not from handler itself.
            XDGSharing.share(activity, platform.buildShareParam(jsonObj), object : XDGShareCallback {
                override fun onSuccess() {
                    callbackFunction.callback(WebBridgeResponse.Success(mapOf("success" to true)))
                }

                override fun onCancel() {
                    // A cancel is a Failed reply marked cancel true, so the page can tell it apart
                    // from a failure.
                    callbackFunction.callback(WebBridgeResponse.Failed(mapOf("cancel" to true), "share cancelled"))
                }

                override fun onFailed(code: Int, message: String) {
                    // The sharing module's code and message reach the page unchanged.
                    callbackFunction.callback(WebBridgeResponse.Failed(mapOf("code" to code), message))
                }
            })
        } catch (t: Throwable) {
            // Catches JSON errors, the missing activity and anything thrown while starting the
            // share, e.g. data "{" gives code -1 with the parser's message.
            callbackFunction.callback(WebBridgeResponse.Failed(mapOf("code" to -1), t.message ?: "share failed"))
        }
    }
}
