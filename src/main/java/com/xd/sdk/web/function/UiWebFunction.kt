/*
 * Groups four page-UI bridge calls that share one handler and differ only in the name each nested
 * singleton passes to the constructor. The handler parses the payload and hands it, tagged with
 * that name, to the web view's container. Only closePage has a fallback when no container exists:
 * it converts the payload to a map with Gson, passes it to the action callback and then destroys
 * the web view.
 */
package com.xd.sdk.web.function

import com.google.gson.reflect.TypeToken
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * Being sealed, the class has only the four nested objects as instances, and each one's
 * constructor name is also its bridge name.
 */
internal sealed class UiWebFunction constructor(
    private val functionName: String
) : IWebFunction {

    override fun getName(): String {
        return functionName
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        // Parse failures return before any UI work, so a malformed closePage payload leaves the
        // page open.
        val jsonObj = runCatching {
            JSONObject(data)
        }.getOrNull() ?: return
        if (functionName == "closePage") {
            val webViewContainer = webView.providerWebViewContainer()
            if (null != webViewContainer) {
                webViewContainer.providerJsBridgeData(functionName, jsonObj)
            } else {
                // Without a container, report the close to the action callback and tear down the web view
                webView.getWebActionCallback()?.onAction(
                    0,
                    GsonUtils.getGson().fromJson<Map<String, Any>>(
                        jsonObj.toString(),
                        object : TypeToken<Map<String, Any>>() {}.type
                    )
                )
                // Destroy runs after the action callback, so the listener hears about the close
                // first. It also runs when no action callback is set.
                webView.destroy()
            }
        } else {
            val webViewContainer = webView.providerWebViewContainer()
            // For the other three names, a missing container means the call is ignored.
            webViewContainer?.providerJsBridgeData(getName(), jsonObj)
        }
    }

    internal object ClosePageWebFunction : UiWebFunction("closePage")

    internal object CloseButtonWebFunction : UiWebFunction("closeButton")

    internal object NavigationWebFunction : UiWebFunction("navigation")

    internal object BackgroundColorWebFunction : UiWebFunction("backgroundColor")
}
