/*
 * Holds an email login token and secret, typed by default as the email login entry.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

data class EmailUnionToken(
    val type: Int = LoginEntryType.EMAIL.type,
    val token: String?,
    val secret: String?
) : UnionToken
