/*
 * Receives web page actions as an integer type with optional key-value data.
 */
package com.xd.sdk.common.callback

fun interface WebActionCallback {
    /**
     * [type]动作类型
     *
     * [data]动作参数
     * */
    fun onAction(type: Int, data: Map<String, Any?>?)
}
