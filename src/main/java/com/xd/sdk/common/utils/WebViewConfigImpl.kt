/*
 * Installs a WebViewClient and a JavaScript interface on a WebView so page scripts can send JSON
 * messages to native code. At each page start and finish it injects a script that defines
 * window._xd_jsbridge.invoke, which forwards a string to the interface registered as xd_android.
 * Each message is parsed as JSON; one named action_close goes to handleUnifiedCloseAction, and all
 * others are emitted on jsDataSubject. Client callbacks are handed to the optional delegate, and
 * default WebViewClient behaviour is used when the delegate or its result is null.
 */
package com.xd.sdk.common.utils

import io.reactivex.subjects.PublishSubject
import android.app.Activity
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.sdk.common.base.ICommonJSInterface
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import org.json.JSONObject

/**
 * WebView JsBridge配置基类
 *
 * 用于处理基础的 JsBridge 功能，
 * 针对可适配一般的 WebView 进行扩展使用
 *
 */
internal abstract class WebViewConfigImpl(private val activity: Activity? = null) : WebJsBridgeConfigDelegate {

    /**
     * Parsed page messages go here, and hide() lets subscribers listen without emitting. As a
     * PublishSubject, it does not replay messages sent before a subscription.
     */
    private val _jsDataSubject: PublishSubject<JSONObject> = PublishSubject.create()
    val jsDataSubject = _jsDataSubject.hide()

    override fun configure(
        webView: WebView,
        jsWebViewClientDelegate: JsWebViewClientDelegate?
    ) {
        // Replaces any client previously set on this WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onPageFinished: url = $url")
                }
                // 页面完成，注入
                view?.loadUrl(
                    """javascript:;(function (window) {
  window._xd_jsbridge = {
    invoke: function (urlString) {
      try {
             window.xd_android.methodInvoke(urlString)      } catch (error) {
        console.error('xd-jsbridge error::', error)
      }
    },
  };
  window._xd_jsbridge.env = {};
})(window);"""
                )
                // Runs after the bridge script has been re-sent for the finished page, so the
                // delegate cannot prevent the injection.
                jsWebViewClientDelegate?.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // 页面开始加载时进行注入
                view?.evaluateJavascript(
                    """javascript:;(function (window) {
  window._xd_jsbridge = {
    invoke: function (urlString) {
      try {
             window.xd_android.methodInvoke(urlString)      } catch (error) {
        console.error('xd-jsbridge error::', error)
      }
    },
  };
  window._xd_jsbridge.env = {};
})(window);"""
                ) {
                    // Logs the script result reported by evaluateJavascript; the bridge object
                    // itself is set as a side effect of running the script.
                    XDLogger.i("onPageStarted: inject interface value: $it")
                }
                jsWebViewClientDelegate?.onPageStarted(view, url, favicon)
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
                // With a delegate, super runs only if the delegate's result is null; with no
                // delegate, the default handling runs.
                jsWebViewClientDelegate?.onReceivedError(
                    view,
                    errorCode,
                    description,
                    failingUrl
                ) ?: super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedHttpError: request = ${request?.url}, errorResponse = ${errorResponse?.reasonPhrase}")
                }
                jsWebViewClientDelegate?.onReceivedHttpError(
                    view,
                    request,
                    errorResponse
                ) ?: super.onReceivedHttpError(view, request, errorResponse)
            }

            // A null result lets the WebView load the resource itself; a non-null response
            // replaces it.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldInterceptRequest: url = $url")
                }
                return jsWebViewClientDelegate?.shouldInterceptRequest(view, url)
                    ?: super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: url = $url")
                }
                return jsWebViewClientDelegate?.shouldOverrideUrlLoading(view, url)
                    ?: super.shouldOverrideUrlLoading(view, url)
            }

            // Newer API levels call this request-based overload, so both overloads are covered;
            // returning true stops the WebView from loading the URL.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: request = ${request?.url}")
                }
                return jsWebViewClientDelegate?.shouldOverrideUrlLoading(view, request)
                    ?: super.shouldOverrideUrlLoading(view, request)
            }
        }
        // Only methods annotated @JavascriptInterface can be called from page scripts.
        val jsInterface: Any = object : ICommonJSInterface {

            // Runs on a WebView background thread, not the main thread, so subscribers receive
            // messages on that thread.
            @JavascriptInterface
            override fun methodInvoke(jsonStr: String?) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("methodInvoke: jsonStr = $jsonStr")
                }
                // A null string from the page is dropped.
                jsonStr ?: return

                try {
                    val data = JSONObject(jsonStr)
                    // E.g. {"name":"action_close"} closes the host, while {"name":"x","data":{}}
                    // is emitted whole; optString gives an empty string when name is missing, so
                    // such messages are emitted too.
                    if (data.optString(
                            WebJsBridgeConfigDelegate.ACTION_EXTRA_NAME
                        ) == WebJsBridgeConfigDelegate.ACTION_CLOSE
                    ) {
                        // 统一处理页面请求关闭的事件
                        handleUnifiedCloseAction()
                        return
                    }
                    _jsDataSubject.onNext(data)
                } catch (e: Exception) {
                    // Invalid JSON is logged and swallowed, so the subject never receives an
                    // error.
                    XDLogger.e("handle methodInvoke error: ${e.message}")
                }
            }
        }

        // This name must match window.xd_android in the injected script.
        webView.addJavascriptInterface(jsInterface, "xd_android")
    }

    /**
     * 统一处理关闭操作 ACTION_CLOSE: an activity host is finished, on the main thread.
     */
    open fun handleUnifiedCloseAction() {
        // Does nothing when no activity was given; subclasses may override it.
        activity?.runOnUiThread { activity.finish() }
    }
}
