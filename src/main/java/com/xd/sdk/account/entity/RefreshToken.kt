package com.xd.sdk.account.entity

import com.xd.sdk.common.bean.XDAccessToken

/**
 * The answer to a token refresh: the token to use from now on, when isUpdated is true.
 */
data class RefreshToken(
    val token: XDAccessToken?,
    val isUpdated: Boolean = false
)
