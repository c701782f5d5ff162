/*
 * One-method callback through which a web function hands back its result.
 */
package com.xd.sdk.web.bridge

/**
 * @description 回调
 *
 */
interface CallbackFunction {
    fun callback(response: Any?)
}
