/*
 * Defines the fixed set of page UI commands (close page, navigation, close button and background
 * color) as singleton bridge functions that differ only in their name. Each one parses the payload
 * and hands its bridge name and the JSON object to the web view's controller through
 * providerJsBridgeData.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * 页面 ui 相关
 */
sealed class UiWebFunction(private val functionName: String): IWebFunction {
    override fun getName(): String {
        return functionName
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction,
    ) {
        XDLogger.i("Web bridge callFunction name " + getName() + " \n with data: $data ")

        runCatching {
            // Invalid JSON or a web view without a controller turns the call into a no-op. The
            // callback is never used by any of these commands.
            JSONObject(data)
        }.getOrNull()?.apply {
            webView.providerWebViewController()?.providerJsBridgeData(
                getName(), this
            )

        }
    }

    object ClosePageWebFunction : UiWebFunction("closePage")

    object NavigationWebFunction : UiWebFunction("navigation")

    object CloseButtonWebFunction : UiWebFunction("closeButton")

    object BackgroundColorWebFunction : UiWebFunction("backgroundColor")

}
