/*
 * Callers match on Success to read data, or on Failure to read the XDGError.
 */
package com.xd.sdk.core.base

import com.xd.sdk.common.base.XDGError

/**
 * 通用结果封装
 * 包括成功、失败两种情况
 */
sealed class XDResult<out T> {
    data class Success<out T>(val data: T) : XDResult<T>()
    data class Failure(val error: XDGError) : XDResult<Nothing>()
}
