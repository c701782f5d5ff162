/*
 * Receives the outcome of SDK initialization as a Boolean Result.
 */
package com.xd.sdk.wrapper.gb.douyin

interface IInitResultCallback {
    fun onResult(initResult: Result<Boolean>)
}
