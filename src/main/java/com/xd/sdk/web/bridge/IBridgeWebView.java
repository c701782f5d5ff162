/*
 * Describes the web view that runs bridge pages: calls from a page are served by registered
 * IWebFunction handlers, native code can call page handlers and run scripts, and the view exposes
 * the activity and container it is attached to.
 */
package com.xd.sdk.web.bridge;

import android.app.Activity;

import com.xd.sdk.common.callback.WebActionCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IBridgeWebView {
    String getUrl();
    WebActionCallback getWebActionCallback();
    void setWebActionCallback(WebActionCallback webActionCallback);
    void attachActivity(Activity activity);
    void registerHandler(IWebFunction handler);
    void callHandler(String handler, Object data, Function1<? super String, Unit> callback);
    void addJavascript(Object obj, String interfaceName);
    void loadUrl(String url);
    Activity providerActivity();
    void setWebViewContainer(IWebViewContainer webViewContainer);
    IWebViewContainer providerWebViewContainer();
    void evaluate(String script, Object obj);
    void destroy();
}
