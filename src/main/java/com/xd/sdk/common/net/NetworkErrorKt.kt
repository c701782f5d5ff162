/*
 * Converts a NetworkError into the SDK error type, keeping biz code, messages and error data;
 * httpCode is dropped.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.base.XDGError

fun NetworkError.convert2XDGError(): XDGError{
    return XDGError(
        bizCode,
        errorMsg,
        detailMsg
    ).apply {
        errorDataMap = this@convert2XDGError.errorDataMap
    }
}
