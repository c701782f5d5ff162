/*
 * Installs a WebViewClient and a JavaScript interface on a WebView so that page scripts can send
 * JSON messages to native code. When a page starts, and again when it finishes, the client injects
 * a script that defines window._xd_jsbridge.invoke, which passes a string to the native object
 * registered under the name xd_android. That object's methodInvoke parses the string as JSON. A
 * message named action_close goes to the subclass's handleUnifiedCloseAction, and every other
 * message is emitted on jsDataSubject. Each client callback logs when debug logging is on and then
 * hands off to the optional delegate.
 */
package com.xd.intl.common.utils

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.base.ICommonJSInterface
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject

/**
 * impl of [WebJsBridgeConfigDelegate] to solve js bridge interact
 */
internal abstract class WebViewConfigImpl : WebJsBridgeConfigDelegate {

    /**
     * Backs jsDataSubject. A PublishSubject keeps no history, so a subscriber only receives
     * messages emitted after it subscribed.
     */
    private val _jsDataSubject: PublishSubject<JSONObject> = PublishSubject.create()
    /**
     * hide() exposes the stream without letting callers cast it back to a Subject and push their
     * own items into it.
     */
    val jsDataSubject: Observable<JSONObject> = _jsDataSubject.hide()

    override fun configure(webView: WebView, delegate: JsWebViewClientDelegate?) {
        webView.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("onPageFinished: url = $url")
                    }
                    // Runs the same script again after load, redefining window._xd_jsbridge and
                    // overwriting anything the page set there in between; the delegate is notified
                    // only after this call.
                    view?.loadUrl(
                        """
                      |javascript:;(function (window) {
                      |  window._xd_jsbridge = {
                      |    invoke: function (urlString) {
                      |      try {
                      |             window.xd_android.methodInvoke(urlString)      } catch (error) {
                      |        console.error('xd-jsbridge error::', error)
                      |      }
                      |    },
                      |  };
                      |  window._xd_jsbridge.env = {};
                      |})(window);
             """.trimMargin()
                    )
                    delegate?.onPageFinished(view, url)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Inject the js bridge as early as possible
                    view?.evaluateJavascript(
                        """
                      |javascript:;(function (window) {
                      |  window._xd_jsbridge = {
                      |    invoke: function (urlString) {
                      |      try {
                      |             window.xd_android.methodInvoke(urlString)      } catch (error) {
                      |        console.error('xd-jsbridge error::', error)
                      |      }
                      |    },
                      |  };
                      |  window._xd_jsbridge.env = {};
                      |})(window);
            """.trimMargin()
                    ) {
                        // The callback gets the script's result as a JSON-encoded string, which is
                        // only logged.
                        XDLogger.i("onPageStarted: inject interface value: $it")
                    }
                    // evaluateJavascript is asynchronous, so the delegate may hear about the page
                    // start before the injected script has run.
                    delegate?.onPageStarted(view, url, favicon)
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("onReceivedHttpError: request = ${request?.url}, errorResponse = ${errorResponse?.reasonPhrase}")
                    }
                    // The default handling runs only when this expression yields null, which
                    // includes the case where no delegate is set; the overrides below use the same
                    // fallback.
                    delegate?.onReceivedHttpError(view, request, errorResponse)
                        ?: super.onReceivedHttpError(view, request, errorResponse)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("onReceivedError: errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
                    }

                    delegate?.onReceivedError(view, errorCode, description, failingUrl)
                        ?: super.onReceivedError(view, errorCode, description, failingUrl)
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    url: String?
                ): WebResourceResponse? {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("shouldInterceptRequest: url = $url")
                    }
                    // If the delegate returns null, super also returns null, and the WebView then
                    // loads the resource itself.
                    return delegate?.shouldInterceptRequest(view, url)
                        ?: super.shouldInterceptRequest(view, url)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("shouldOverrideUrlLoading: url = $url")
                    }
                    // With no delegate, or a null answer from it, the default WebViewClient
                    // decides whether the WebView loads the URL.
                    return delegate?.shouldOverrideUrlLoading(view, url)
                        ?: super.shouldOverrideUrlLoading(view, url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("shouldOverrideUrlLoading: request = ${request?.url}")
                    }
                    return delegate?.shouldOverrideUrlLoading(view, request)
                        ?: super.shouldOverrideUrlLoading(view, request)
                }
            }
        }

        // Add JavaScript interface
        webView.addJavascriptInterface(
            object : ICommonJSInterface {
                // This annotation is what makes methodInvoke callable from page script. The
                // WebView calls it on its own background thread rather than the main thread, so
                // jsDataSubject subscribers receive items on that thread.
                @JavascriptInterface
                override fun methodInvoke(jsonStr: String?) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("methodInvoke: jsonStr = $jsonStr")
                    }
                    // A null argument is dropped without being emitted.
                    if (jsonStr == null) return
                    try {
                        val json = JSONObject(jsonStr)
                        // A message without a name takes the else branch and is still emitted. For
                        // example, {"name":"action_close"} calls handleUnifiedCloseAction, while
                        // {"name":"share","data":{}} is emitted whole.
                        when (json.optString("name")) {
                            "action_close" -> {
                                // action_close is handled here and not forwarded to subscribers
                                handleUnifiedCloseAction()
                            }

                            else -> {
                                _jsDataSubject.onNext(json)
                            }
                        }
                    } catch (e: Exception) {
                        // Malformed JSON throws JSONException, which is logged here so the error
                        // does not propagate back into the WebView's bridge thread.
                        XDLogger.e("handle methodInvoke error: ${e.message}")
                    }
                }
            },
            "xd_android"
        )
    }

    /**
     * Runs on the thread that called methodInvoke, which is not necessarily the main thread.
     */
    abstract fun handleUnifiedCloseAction()
}
