package com.xd.sdk.web.kit

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView

/**
 * 定义WebViewClient 它主要辅助WebView处理各种通知、请求事件
 *
 */
abstract class XDWebViewClientDelegate {
    /**
     * Give the host application a chance to take control when a URL is about to be loaded in the current WebView.
     * If WebViewClient is not provided, by default WebView will ask AMS to resolve the URL.
     * This included the http/https URL of the website, which user wants to navigate to.
     *
     *
     * If WebViewClient is provided, return true means the host application handles the URL by itself
     * (the current WebView will not resolve this URL by itself).
     * Otherwise the current WebView will handle the url as usual.
     *
     *
     * Notes that multiple-post resubmission is a mess.
     * If a host application returns false, and then quickly (before current page committed)
     * goBack() and do some modification to current html, then goForward() will trigger POST resubmition.
     * There is another way (return true and then call loadUrl in the host app) to load next url,
     * the previous page's POST request will be ignored. Wish this mess could be fixed by Webkit team....
     */
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?) = false
    /**
     * errorCode is one of the WebViewClient ERROR_ constants, and failingUrl is the URL that
     * failed.
     */
    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
    }

    /**
     * Called after the base class handles the page start, once per main-frame load.
     */
    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    /**
     * Called after the controller's sticky-event step for the same page finish.
     */
    open fun onPageFinished(view: WebView?, url: String?) {}

    /**
     * The default false lets Android end the app process when the renderer dies. Return true only
     * after taking the dead WebView out of use.
     */
    open fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?) = false
}
