package com.xd.sdk.common.callback

/**
 * Reports the user's choice on the agreement prompt.
 */
fun interface OnAgreementClickListener {
    /**
     * 返回
     * @param isAgree 当前用户是否点击同意
     */
    fun onResult(isAgree: Boolean)
}
