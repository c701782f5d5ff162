package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

/**
 * Request result listener; failures carry the HTTP status code and an XDGError.
 */
interface OnNetReqResultListener<T> {
    /**
     * 请求逻辑返回成功
     * @param t T
     */
    fun onSuccess(t: T)

    /**
     * 请求逻辑返回失败
     * @param httpErrCode Int 网络请求的状态码
     * @param xdgError XDGError 错误信息
     */
    fun onFailure(httpErrCode: Int, xdgError: XDGError)
}
