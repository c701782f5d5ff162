package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

/**
 * Delivers the click-captcha token together with an optional error.
 */
interface XDGCaptchaResultCallback {
    /**
     * 点选验证码验证结果
     * @param verifyResult 验证码-token
     * @param xdgError 错误信息
     */
    fun onResult(verifyResult: String, xdgError: XDGError?)
}
