/*
 * Lets the container owner supply data a web function asks for, keyed by an action with JSON
 * parameters.
 */
package com.xd.intl.web.bridge;

import l2.l_2;

import org.json.JSONObject;

public interface IWebViewController {

    /**
     * WebFunction特殊交互数据时，向容器控制者请教需要的数据
     *
     * @param action WebFunction请求的指令
     * @param params 指令的参数
     */
    void providerJsBridgeData(@l_2 String action, @l_2 JSONObject params);
}
