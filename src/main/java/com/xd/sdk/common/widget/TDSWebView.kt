/*
 * WebView subclass that turns on JavaScript, DOM storage and compatibility mixed-content mode when
 * constructed, and maps the platform's client callbacks onto a five-method delegate.
 * setWebViewClientDelegate installs a WebViewClient and a WebChromeClient that forward URLs,
 * titles, history updates and main-frame errors. Each WebViewClient has a failed flag:
 * onReceivedError sets it and onPageStarted clears it, so onPageFinished does not report success
 * after an error. Passing null installs a plain WebViewClient and removes the chrome client.
 */
package com.xd.sdk.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The SDK's WebView: JavaScript and DOM storage on, and, with setWebViewClientDelegate, page
 * events reported to a delegate (title, load end, load error, history).
 */
open class TDSWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    interface TDSWebViewClientDelegate {
        /**
         * true when the delegate handles the URL itself.
         */
        fun shouldOverrideUrlLoading(url: String): Boolean

        fun onReceivedTitle(title: String)

        fun showErrorView()

        fun onPageLoadingCompleted()

        fun doUpdateVisitedHistory(url: String, isReload: Boolean)
    }

    init {
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Lets an HTTPS page load some HTTP subresources, as the WebView decides, instead of
        // blocking all of them.
        settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    fun setWebViewClientDelegate(delegate: TDSWebViewClientDelegate?) {
        if (delegate == null) {
            // A plain WebViewClient still keeps link navigation inside this view; the null chrome
            // client stops title callbacks.
            webViewClient = WebViewClient()
            webChromeClient = null
            return
        }
        webViewClient = object : WebViewClient() {
            // Scoped to this client instance and reset on every page start, so it tracks only the
            // current load.
            private var failed = false

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                delegate.shouldOverrideUrlLoading(request?.url?.toString() ?: "")

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Cleared before each load, so an error on an earlier page cannot suppress
                // completion of this one.
                failed = false
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only the page itself failing counts; a failed image or script does not.
                if (request?.isForMainFrame == true) {
                    failed = true
                    delegate.showErrorView()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // WebView still calls onPageFinished after a main-frame error. For example, a load
                // that fails calls showErrorView, then reaches this check with failed true and
                // skips onPageLoadingCompleted.
                if (!failed) {
                    delegate.onPageLoadingCompleted()
                }
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // A null URL is forwarded as "".
                delegate.doUpdateVisitedHistory(url ?: "", isReload)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title is forwarded as "".
                delegate.onReceivedTitle(title ?: "")
            }
        }
    }
}
