/*
 * Carries a Steam token and grant type; type defaults to the Steam login entry.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class SteamUnionToken(
    override val type: Int = LoginEntryType.STEAM.type,
    val token: String?,
    val grantType: String?
) : UnionToken
