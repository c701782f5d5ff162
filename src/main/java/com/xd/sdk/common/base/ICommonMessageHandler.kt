package com.xd.sdk.common.base

/**
 * 处理java js调用时的消息 回调
 *
 */
interface ICommonMessageHandler {

    /**
     * js调用java时的消息回调
     *
     * @param jsonStr
     */
    fun onJSJsonDataCall(jsonStr: String?)
}
