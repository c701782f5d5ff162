/*
 * Defines a named handler registered through IBridgeWebView.registerHandler that receives the
 * view, a request string and a CallbackFunction.
 */
package com.xd.intl.web.bridge;

import l2.l_2;

public interface IWebFunction {
    /**
     * 获取WebFunction注册的名称
     */
    @l_2
    String getName();

    /**
     * web数据处理
     *
     * @param webView     WV容器
     * @param data        数据
     * @param function    回调
     */
    void handler(@l_2 IBridgeWebView webView, @l_2 String data, @l_2 CallbackFunction function);
}
