/*
 * Carries an Apple sign-in token and code; type defaults to the Apple login entry.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class AppleUnionToken(
    override val type: Int = LoginEntryType.APPLE.type,
    val token: String?,
    val code: String?
) : UnionToken
