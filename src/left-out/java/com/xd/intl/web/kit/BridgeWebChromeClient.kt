/*
 * Passes WebView progress, title and file-chooser events to an optional delegate after the base
 * WebChromeClient handling. Each event is logged only when debug logging is enabled. The delegate
 * starts null, so every callback just passes through until setDelegate is called. Only the file
 * chooser lets the delegate claim the event and skip the default result.
 */
package com.xd.intl.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger

class BridgeWebChromeClient : WebChromeClient() {

    private var delegate: XDWebChromeClientDelegate? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onProgressChanged: $newProgress")
        }

        delegate?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onReceivedTitle: $title")
        }

        delegate?.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onShowFileChooser")
        }

        // A true from the delegate means it has taken the chooser and must answer filePathCallback
        // itself; false, or no delegate, falls back to the base result.
        delegate?.run {
            if (onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                return true
            }
        }

        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    fun setDelegate(delegate: XDWebChromeClientDelegate) {
        this.delegate = delegate
    }
}
