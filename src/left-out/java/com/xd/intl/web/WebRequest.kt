package com.xd.intl.web

import android.os.Handler
import android.os.Looper
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.web.bean.WebParams

object WebRequest {

  fun openWebPage(webParams: WebParams, callback: WebActionCallback? = null) {
    if (webParams.url.isEmpty()) {
      callback?.onAction(0, null)
      return
    }
    val dialog = XDWebBridgeFragment.newInstance(webParams, callback)
    val fragmentManager = webParams.activity.fragmentManager
    dialog.show(fragmentManager, "XDWebBridgeFragment")
  }

  /**
   * preload web page.
   *
   *@param webParams url can not be empty.
   *@sample com.xd.intl.web.WebRequest.preloadWebPage
   */
  fun preloadWebPage(webParams: WebParams) {
    if (webParams.url.isEmpty()) {
      return
    }
    val activity = webParams.activity
    val webView = XDBridgeWebView(activity)
    webView.setPreloadTag()
    webView.loadUrl(webParams.url)
    Handler(Looper.getMainLooper()).postDelayed({ //1分钟之后这个无用的webview应该销毁了
      webView.destroy()
    }, 60000L)
  }

  /**
   * evaluate the javascript function in web page.
   *
   *@param webParams url can not be empty.
   *@sample com.xd.intl.web.WebRequest.evalJavascript
   */
  fun evalJavascript(webParams: WebParams, callback: (String) -> Unit) {
    if (webParams.url.isEmpty()) {
      return
    }

    val webView = XDBridgeWebView(webParams.activity)
    webView.loadUrl(webParams.url)
    webView.callHandler(webParams.functionName, webParams.data) {
      callback(it)
      Handler(Looper.getMainLooper()).post {
        webView.destroy()
      }
    }
  }
}
