package com.xd.sdk.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 定义WebChromeClient 它主要辅助WebView处理 Javascript 的对话框、网站图标、网站标题以及网页加载的进度等
 *
 */
abstract class XDWebChromeClientDelegate {

    /**
     * Return true only if the chooser is taken over; filePathCallback must then receive a result.
     * False keeps the system default.
     */
    open fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) = false

    /**
     * Android reports newProgress as 0 to 100.
     */
    open fun onProgressChanged(view: WebView?, newProgress: Int) {
    }

    /**
     * Notify the host application of a change in the document title.
     */
    open fun onReceivedTitle(view: WebView?, title: String?) {
    }
}
