/*
 * Answers the page's installed-app question: handler parses the JSON data, maps its type number to
 * a SharePlatformType, asks XDGSharing and replies once through callbackFunction.
 */
package com.xd.sdk.sharing.webkit

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.util.ShareInternalUtility
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * The page's "isAppInstalled" call: {"type": SharePlatformType.type} gives {"installed": Boolean};
 * an unknown type gives false, as XDGShareUE.isAppInstalled does.
 */
internal class IsAppInstalledWebFunction : IWebFunction {

    override fun getName(): String {
        return "isAppInstalled"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        try {
            // A missing or non-numeric type becomes -1, which matches no platform, so the reply is
            // installed false; malformed JSON instead throws and reaches the Failed reply.
            val type = JSONObject(data).optInt("type", -1)
            val installed = ShareInternalUtility.getSharePlatformByType(type)?.let {
                XDGSharing.isAppInstalled(webView.providerActivity(), it)
            } ?: false
            callbackFunction.callback(WebBridgeResponse.Success(mapOf("installed" to installed)))
        } catch (t: Throwable) {
            // Any exception still gets an answer, with installed false and the exception's
            // message.
            callbackFunction.callback(WebBridgeResponse.Failed(mapOf("installed" to false), t.message ?: "isAppInstalled failed"))
        }
    }
}
