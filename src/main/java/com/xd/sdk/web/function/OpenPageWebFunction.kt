/*
 * Opens a URL for a page in one of three ways, chosen by "type". "newPage" opens a new SDK web
 * page on the provider activity. "replace" navigates the current bridge web view. "openBrowser"
 * uses either a custom tab or an external app. Nothing is reported through the callback; problems
 * are only logged or silently dropped.
 */
package com.xd.sdk.web.function

import android.content.Intent
import android.net.Uri
import com.xd.sdk.common.ui.WebFuncCustomTabActivity
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class OpenPageWebFunction : IWebFunction {
    override fun getName(): String = "openPage"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")

        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val url = jsonObject.optString("url")
            val type = jsonObject.optString("type")

            // Both fields are required. If either is missing, only a warning is logged and nothing
            // opens.
            if (url.isNotEmpty() && type.isNotEmpty()) {
                // 是否为悬浮模式
                val overlayMode = jsonObject.optBoolean("overlayMode", false)

                // Any type other than these three is ignored without a log entry.
                when (type) {
                    "newPage" -> {
                        // With no provider activity the request is dropped silently.
                        val activity = webView.providerActivity()
                        activity?.let {
                            WebRequest.openWebPage(
                                WebParams.newBuilder()
                                    .activity(it)
                                    .url(url)
                                    .build()
                            )
                        }
                    }
                    "replace" -> {
                        // This reuses the same web view, so the calling page is navigated away
                        // from.
                        webView.loadUrl(url)
                    }
                    "openBrowser" -> {
                        // overlayMode, which defaults to false, matters only for "openBrowser".
                        // When true, the URL opens in WebFuncCustomTabActivity rather than an
                        // external app.
                        if (overlayMode) {
                            val activity = webView.providerActivity()
                            activity?.let {
                                WebFuncCustomTabActivity.launch(it, url)
                            }
                        } else {
                            // ACTION_VIEW throws when no app can handle the URL. Catching it here
                            // logs the error instead of crashing the host.
                            runCatching {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                // If the activity is null, the call is skipped without any log
                                // entry.
                                webView.providerActivity()?.startActivity(intent)
                            }.onFailure {
                                XDLogger.e("open browser failed: ${it.message}")
                            }
                        }
                    }
                }
            } else {
                XDLogger.w("url or type is empty")
            }
        }
    }
}
