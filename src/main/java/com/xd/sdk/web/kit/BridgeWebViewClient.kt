package com.xd.sdk.web.kit

import android.graphics.Bitmap
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.web.bridge.WebBridgeController

/**
 * WebViewClient 主要辅助 WebView 处理各种通知、请求事件
 *
 */
class BridgeWebViewClient(private val controller: WebBridgeController) : WebViewClient() {

    /**
     * Optional. While unset, URL decisions and render-process loss fall back to WebViewClient
     * behaviour.
     */
    private var delegate: XDWebViewClientDelegate? = null

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // RenderProcessGoneDetail.didCrash exists only from API 26, so older systems log without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            XDLogger.e("BridgeWebViewClient onRenderProcessGone: didCrash=${detail?.didCrash()}")
        } else {
            XDLogger.e("BridgeWebViewClient onRenderProcessGone")
        }
        // Returning false makes Android end the app process. Only a delegate that returns true
        // keeps the app alive after the renderer dies.
        return delegate?.onRenderProcessGone(view, detail) ?: false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("shouldOverrideUrlLoading: $url")
        }
        // A set delegate has the sole say. When it returns false, the WebView loads the URL
        // itself.
        return if (delegate != null) {
            //由 delegate 决定是否拦截这个Url
            delegate!!.shouldOverrideUrlLoading(view, url)
        } else {
            //WebView 决定是否加载这个Url
            super.shouldOverrideUrlLoading(view, url)
        }
    }


    /**
     * Notify the host application that a page has started loading.
     * This method is called once for each main frame load so a page with iframes or framesets will call onPageStarted one time for the main frame.
     * This also means that onPageStarted will not be called when the contents of an embedded frame changes, i.e. clicking a link whose target is an iframe.
     * @param view          The WebView that is initiating the callback.
     * @param url           The url to be loaded.
     * @param favicon       The favicon for this page if it already exists in the database.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageStarted: $url")
        }
        delegate?.onPageStarted(view, url, favicon)
    }

    /**
     * Notify the host application that a page has finished loading.
     * This method is called only for main frame.
     * When onPageFinished() is called, the rendering picture may not be updated.
     * @param view          The WebView that is initiating the callback.
     * @param url           The url of the page.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageFinished: $url")
        }
        // The controller step runs on every main-frame finish, before the delegate hears of it.
        controller.stickyWebEventHandler()
        delegate?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onReceivedError: $errorCode, $description, $failingUrl")
        }
        // Only this errorCode overload is forwarded; the delegate gets no other error callbacks.
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * Only one delegate is kept; a later call replaces the earlier one.
     */
    fun setDelegate(delegate: XDWebViewClientDelegate) {
        this.delegate = delegate
    }
}
