package com.xd.sdk.web.bridge

interface IWebFunction {
   fun getName():String
   fun handler(webView: IBridgeWebView,data:String,callbackFunction:CallbackFunction)
}
