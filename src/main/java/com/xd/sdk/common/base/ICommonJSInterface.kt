package com.xd.sdk.common.base

/**
 * js java 交互接口
 *
 */
interface ICommonJSInterface {

    /**
     * js调用java
     *
     * @param jsonStr
     */
    fun methodInvoke(jsonStr: String?)
}
