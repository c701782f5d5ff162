/*
 * Declares a one-method callback through which a result object is passed back.
 */
package com.xd.intl.web.bridge;

import l2.m_2;

public interface CallbackFunction {

    /**
     * 数据回调
     * @param data 回传的数据
     */
    void callback(@m_2 Object data);
}
