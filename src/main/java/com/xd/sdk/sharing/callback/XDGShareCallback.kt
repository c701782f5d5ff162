package com.xd.sdk.sharing.callback

/**
 * 分享结果回调监听
 */
interface XDGShareCallback {

    /**
     * 分享成功
     */
    fun onSuccess()

    /**
     * 分享取消
     */
    fun onCancel()

    /**
     * 分享失败
     *
     * @param code 错误码
     * @param message 错误信息
     *
     * @see com.xd.sdk.common.base.XDGError
     */
    fun onFailed(code: Int, message: String)

}
