/*
 * Carries an email token and secret; type defaults to the email login entry.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class EmailUnionToken(
    override val type: Int = LoginEntryType.EMAIL.type,
    val token: String?,
    val secret: String?
) : UnionToken
