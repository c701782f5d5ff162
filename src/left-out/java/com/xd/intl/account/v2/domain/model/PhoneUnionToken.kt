/*
 * Carries a phone token and secret; type defaults to the phone entry, and subType defaults to
 * text.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class PhoneUnionToken(
    override val type: Int = LoginEntryType.PHONE.type,
    val token: String?,
    val secret: String?,
    val subType: String = "text"
) : UnionToken
