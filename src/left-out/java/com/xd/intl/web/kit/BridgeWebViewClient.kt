/*
 * Wraps WebViewClient to log navigation events when debug logging is enabled and hand each one to
 * an optional delegate, which stays null until setDelegate is called. When a delegate is set, it
 * alone decides whether a URL is overridden. Page start, finish and error callbacks run the base
 * handling first and then notify the delegate. On every page finish, the WebBridgeController's
 * sticky-event handler runs before the delegate sees the event.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.WebBridgeController

class BridgeWebViewClient(private val controller: WebBridgeController) : WebViewClient() {

    private var delegate: XDWebViewClientDelegate? = null

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("shouldOverrideUrlLoading: $url")
        }

        // A set delegate decides on its own; otherwise fall back to the default handling
        delegate?.run {
            return shouldOverrideUrlLoading(view, url)
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageStarted: $url")
        }

        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageFinished: $url")
        }

        // This runs for every finished page, whether or not a delegate is set, and always before
        // the delegate's onPageFinished.
        controller.stickyWebEventHandler()

        delegate?.onPageFinished(view, url)
    }

    /**
     * This is the integer-code overload of onReceivedError; the delegate receives the same four
     * values unchanged.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onReceivedError: $errorCode, $description, $failingUrl")
        }

        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }

    fun setDelegate(delegate: XDWebViewClientDelegate) {
        this.delegate = delegate
    }
}
