package com.xd.intl.web.bridge;

import android.app.Activity;

import kotlin.T0_2;

import l2.l_2;
import l2.m_2;

/**
 *  WebView自己集成重写时必须实现此接口
 */
public interface IBridgeWebView {
    /**
     * 添加js接口对象
     *
     * @param obj 对象
     * @param interfaceName 接口名
     */
    void addJavascript(@l_2 Object obj, @l_2 String interfaceName);

    /**
     * 绑定Activity，以便WebFunction在需要的时候可以获取Acitivty的方法
     *
     * @param activity acitivty
     */
    void attachActivity(@l_2 Activity activity);

    /**
     *  设置获取文件的回调，接入方必须实现他，支撑相关Web
     *
     * @param controller 回调controller
     */
    void setWebViewController(@m_2 IWebViewController controller);

    /**
     * 获取文件的回调，提供给WebFunction调用的能力
     *
     * @return controller
     */
    @m_2
    IWebViewController providerWebViewController();

    /**
     * 获取控制WebView的activity，提供给WebFunction调用的能力
     *
     * @return activity
     */
    @m_2
    Activity providerActivity();

    /**
     * H5 调用 SDK 执行
     *
     * @param name WebFunction 名字
     * @param params WebFunction 请求的参数
     * @param callback 回调函数
     */
    void callHandler(
        @l_2 String name,
        @m_2 Object params,
        @m_2 T1.l_2<? super String, T0_2> callback
    );

    /**
     * 通过H5执行 JS, SDK => H5
     *
     * @param action 执行的JS
     * @param callback 回调
     */
    void evaluate(@l_2 String action, @m_2 Object callback);

    /**
     * 注册 Web function
     *
     * @param function Web function
     */
    void registerHandler(@l_2 IWebFunction function);

    /**
     * 加载Url
     */
    void loadUrl(@l_2 String url);

    /**
     * 获取url
     */
    @m_2
    String getUrl();
}
