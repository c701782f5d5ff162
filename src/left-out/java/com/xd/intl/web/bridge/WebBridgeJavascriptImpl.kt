/*
 * Receives calls from page JavaScript and routes them by name to the handlers registered in the
 * controller. An empty handler name is answered with a failure at once. Otherwise the work moves
 * to the main thread, where the page URL is read and checked against the configured host white
 * list before the handler is looked up. Every outcome is reported through controller.sendResponse
 * with the caller's id.
 */
package com.xd.intl.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil

import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse

class WebBridgeJavascriptImpl(private val webView: IBridgeWebView,
                              private val controller: WebBridgeController,
                              callbackMap: Map<String, WebBridgeCallback>) : AbstractJavascriptInterface(callbackMap) {

    /**
     * Returns this fixed text for every input.
     */
    override fun send(data: String?): String {
        return "it's default response"
    }

    @JavascriptInterface
    fun handler(handler: String?, data: String?, responseCallbackId: String?) {
        if (handler.isNullOrEmpty()) {
            val message = "bad request, handler is null or empty"
            XDLogger.w(message)
            controller.sendResponse(WebBridgeResponse.Failed(message = message), responseCallbackId ?: "")
            return
        }

        // The page URL is read inside this post because WebView methods must run on the main
        // thread.
        mainHandler.post {
            val currentUrl = webView.url
            if (currentUrl.isNullOrEmpty()) {
                val message = "bad request, current url is null or empty"
                XDLogger.w(message)
                controller.sendResponse(WebBridgeResponse.Failed(message = message), responseCallbackId ?: "")
                return@post
            }

            // The white list applies only to http and https URLs; other schemes, a missing
            // configuration or an empty list skip the check.
            if (URLUtil.isNetworkUrl(currentUrl)) {
                XDConfigManager.getInstance().xdConfig?.webWhiteList?.let { whiteList ->
                    if (whiteList.isNotEmpty()) {
                        val host = runCatching { Uri.parse(currentUrl).host }

                        host.onSuccess {
                            var isSuccess = false
                            for (whiteHost in whiteList) {
                                // Hosts match ignoring case, so "Example.com" matches
                                // "example.com". A URL with no host never matches and is rejected.
                                if (it?.equals(whiteHost, true) == true) {
                                    isSuccess = true
                                    break
                                }
                            }

                            if (!isSuccess) {
                                XDLogger.w("bad request, current url is not in white list")
                                controller.sendResponse(WebBridgeResponse.Failed(message = "host not in white list"), responseCallbackId ?: "")
                                return@post
                            }
                        }
                    }
                }
            }

            if (controller.handlerCallbackMap.containsKey(handler)) {
                // The callback ties the handler's result to responseCallbackId, so the handler may
                // answer later or from another thread.
                controller.handlerCallbackMap[handler]?.handler(webView, data ?: "", object : CallbackFunction {

                    override fun callback(target: Any?) {
                        controller.sendResponse(target, responseCallbackId ?: "")
                    }
                })
            } else {
                val message = "no handler for $handler"
                XDLogger.w(message)
                controller.sendResponse(WebBridgeResponse.NotFound(message = message), responseCallbackId ?: "")
            }
        }
    }
}
