/*
 * Listener for user status changes, each reported as an integer code with an optional message.
 */
package com.xd.sdk.common.callback

interface XDGUserStatusChangeCallback {
    /**
     * The UserStatus constants give the code values. The annotation has SOURCE retention, so it is
     * absent at runtime and nothing checks code against it.
     */
    fun userStatusChange(code: Int, message: String?)

    /**
     * code值说明：
     * UserStatus.LOGOUT = 0 用户退出登录态
     * UserStatus.BIND = 1 用户绑定新的渠道账号
     * UserStatus.UNBIND = 2 用户解绑渠道账号
     * UserStatus.PROTOCOL_AGREED_AFTER_LOGOUT  = 3 用户登出状态下点击同意协议
     * UserStatus.CUSTOMER_NO_UNREAD_MESSAGE  = 4 「客户中心」暂无未读消息
     * UserStatus.CUSTOMER_HAS_UNREAD_MESSAGE  = 5 「客户中心」存在未读消息
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class UserStatus {
        // The six codes run from 0 to 5.
        companion object {
            const val LOGOUT = 0
            const val BIND = 1
            const val UNBIND = 2
            const val PROTOCOL_AGREED_AFTER_LOGOUT = 3
            const val CUSTOMER_NO_UNREAD_MESSAGE = 4
            const val CUSTOMER_HAS_UNREAD_MESSAGE = 5
        }
    }
}
