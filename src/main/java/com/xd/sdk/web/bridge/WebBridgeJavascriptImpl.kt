/*
 * Script interface that lets page JavaScript call registered native web functions through handler.
 * Each call is checked for a handler name. Then, on the main thread, it is checked for a current
 * URL and, for network URLs when a white list is configured, for a host in that list. It is then
 * passed to the matching IWebFunction from the controller. Its result, like every failure, returns
 * through controller.sendResponse under the given callbackId.
 */
package com.xd.sdk.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse

/**
 * @description javascript bridge java实现类
 *
 */
class WebBridgeJavascriptImpl constructor(
    private val webView: IBridgeWebView,
    private val controller: WebBridgeController,
    callbackMap: MutableMap<String, WebBridgeCallback>
) : AbstractJavascriptInterface(callbackMap) {

    @JavascriptInterface
    fun handler(handlerName: String?, data: String?, callbackId: String?) {
        if(handlerName.isNullOrEmpty()){
            XDLogger.w("bad request, handler is null or empty")
            controller.sendResponse(WebBridgeResponse.Failed(msg = "bad request, handler is null or empty"),callbackId ?: "")
            return
        }
        mainHandler.post {
            val url = webView.url
            if(url.isNullOrEmpty()){
                XDLogger.w("bad request, current url is null or empty")
                controller.sendResponse(WebBridgeResponse.Failed(msg = "bad request, current url is null or empty"),callbackId ?: "")
                return@post
            }
            val whiteList = XDConfigManager.getInstance().xdConfig?.webWhiteList
            // Non-network URLs and an empty or missing white list skip the host check entirely.
            if(URLUtil.isNetworkUrl(url) && !whiteList.isNullOrEmpty()){// 判断是否是网络url并且web白名单列表不为空
                // A URL that fails to parse, or that has no host, leaves host null and fails the
                // check.
                val hostResult = runCatching {
                    Uri.parse(url).host
                }
                val host = hostResult.getOrNull()
                var isInWhiteList = false
                whiteList.forEach {// 白名单列表内是否包含当前url的host
                    if(host != null && isHostInWhiteList(host, it)){
                        isInWhiteList = true
                        return@forEach
                    }
                }
                if(!isInWhiteList){
                    XDLogger.w("bad request, current url is not in white list")
                    controller.sendResponse(WebBridgeResponse.Failed(msg = "host not in white list"),callbackId ?: "")
                    return@post
                }


            }
            if (controller.handlerCallbackMap.containsKey(handlerName)) {
                controller.handlerCallbackMap[handlerName]?.handler(webView, data ?: "",object :CallbackFunction{
                    override fun callback(response: Any?) {
                        controller.sendResponse(response, callbackId ?: "")
                    }
                })
            } else {
                XDLogger.w("no handler for $handlerName")
                controller.sendResponse(WebBridgeResponse.NotFound(msg = "no handler for $handlerName"),callbackId ?: "")
            }
        }

    }

    override fun send(data: String?): String {
        // A synchronous send from JavaScript always gets this fixed string.
        return "it's default response"
    }

    private fun isHostInWhiteList(host: String, entry: String): Boolean {
        // An entry matches the host itself or any subdomain, ignoring case and a leading dot. For
        // example, entry .example.com matches example.com and a.example.com but not
        // badexample.com.
        val domain = entry.trim().trimStart('.')
        if (domain.isEmpty()) {
            return false
        }
        return host.equals(domain, true) || host.endsWith(".$domain", true)
    }

}
