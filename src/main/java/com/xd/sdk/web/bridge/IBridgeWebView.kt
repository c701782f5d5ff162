package com.xd.sdk.web.bridge

import android.app.Activity
import com.xd.sdk.common.callback.WebActionCallback

interface IBridgeWebView {
    val url: String?
    var webActionCallback: WebActionCallback?
    fun attachActivity(activity: Activity)
    fun registerHandler(handler: IWebFunction)
    fun callHandler(handler:String,data:Any?,callback:((String?)->Unit)?)
    fun addJavascript(obj: Any, interfaceName: String)
    fun loadUrl(url: String)
    fun providerActivity(): Activity?
    fun setWebViewContainer(webViewContainer: IWebViewContainer?)
    fun providerWebViewContainer(): IWebViewContainer?
    fun evaluate(script: String, obj: Any?)
    fun destroy()
}
