package com.xd.sdk.account.bean

/**
 * An unbind request: the login entry type to unbind and the verification code as content.
 */
data class UnbindTypeBean(
    val type: Int,
    val content: String?
)
