/*
 * Receives the outcomes of one-key sign-in: a switch to another method, a cancellation, or a token
 * result whose values may be null.
 */
package com.xd.sdk.account.callback

interface IGetOneKeySignInTokenCallback {
    /**
     * 点击切换、其他登录时触发
     */
    fun onLoginSwitch(switchType: SwitchType)

    /**
     * 取消一键登录时触发
     */
    fun onLoginCancel()

    /**
     * 获取token返回的结果
     */
    fun onTokenResult(token: String?, extras: String? = null, permissionsArray: Array<String>? = null)
}
