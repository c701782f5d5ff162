/*
 * Maps network-layer errors onto the public error type.
 */
package com.xd.intl.common.net

import com.xd.intl.common.base.XDGError

/**
 * 将网络层错误 [NetworkError] 对象转换成与对外的错误 [XDGError] 对象
 */
fun NetworkError.convert2XDGError(): XDGError {
    // httpCode is dropped; only bizCode, both messages and the extra data map carry over.
    return XDGError(bizCode, errorMsg, detailMsg).apply {
        errorDataMap = this@convert2XDGError.errorDataMap
    }
}
