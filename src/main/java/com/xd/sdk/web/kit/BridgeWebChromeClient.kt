/*
 * Forwards WebView chrome events (file chooser, load progress and page title) to an optional
 * delegate, logging each one first when debug logging is enabled. Until setDelegate is called,
 * only the framework's default handling runs.
 */
package com.xd.sdk.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper

/**
 * WebChromeClient—— 主要辅助 WebView 处理 Javascript 的对话框、网站图标、网站标题以及网页加载的进度等
 */
class BridgeWebChromeClient : WebChromeClient() {

    /**
     * Null until setDelegate runs; every callback uses a safe call, so events are simply not
     * forwarded while it is unset.
     */
    private var delegate: XDWebChromeClientDelegate? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onShowFileChooser")
        }
        // 仅当 delegate 已处理时直接返回，否则交给系统默认实现
        if (delegate?.onShowFileChooser(webView, filePathCallback, fileChooserParams) == true) {
            return true
        }
        // Reached when there is no delegate or it returned false.
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // The base handler runs before the delegate.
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


    /**
     * Replaces any earlier delegate; only one is held.
     */
    fun setDelegate(delegate: XDWebChromeClientDelegate) {
        this.delegate = delegate
    }
}
