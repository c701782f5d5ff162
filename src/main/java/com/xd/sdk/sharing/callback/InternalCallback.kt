/*
 * Single-method callback through which share implementations report a ShareResult internally.
 */
package com.xd.sdk.sharing.callback

import com.xd.sdk.sharing.base.ShareResult

/**
 * 内部回调，仅限内部实现调用，外部不感知
 */
fun interface InternalCallback {

    fun onShareResult(result: ShareResult)

}
