/*
 * Holds a Steam token and its grant type, typed by default as the Steam login entry.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

data class SteamUnionToken(
    val type: Int = LoginEntryType.STEAM.type,
    val token: String?,
    val grantType: String?
) : UnionToken
