/*
 * Options for one login call; every field has a default, so LoginOptions() sets none.
 */
package com.xd.sdk.taptap.wrapper.model

data class LoginOptions(
    val isPreApproved: Boolean = false, // 是否获取已经登录的用户信息
    val phoneVerifyToken: String? = null, // 手机号一键登录的 token
    val preferLoginType: String? = null, // 用户最近登录方式。
)
