/*
 * One named function a page can call, answered through callbackFunction.
 */
package com.xd.sdk.web.bridge;

public interface IWebFunction {
   String getName();
   void handler(IBridgeWebView webView, String data, CallbackFunction callbackFunction);
}
