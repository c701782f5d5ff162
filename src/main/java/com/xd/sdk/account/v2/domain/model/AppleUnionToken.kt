/*
 * Holds an Apple sign-in token and code, typed by default as the Apple login entry.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

data class AppleUnionToken(
    val type: Int = LoginEntryType.APPLE.type,
    val token: String?,
    val code: String?
) : UnionToken
