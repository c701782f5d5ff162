/*
 * Maps a login entry type to a new AuthTask that runs that type's third-party authorization.
 * TapTap's choice between its ways of signing in is made inside TapTapAuthImpl's feature list.
 * Steam and Apple map directly, and any other type throws IllegalArgumentException.
 */
package com.xd.sdk.account.v2.domain

import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.auth.AppleAuthImpl
import com.xd.sdk.account.v2.domain.auth.SteamAuthImpl
import com.xd.sdk.account.v2.domain.auth.TapTapAuthImpl
import com.xd.sdk.common.entities.LoginEntryType

/**
 * Creates the third-party auth task for a login entry type.
 */
internal object LoginTaskFactory {

    fun createAuthTask(loginEntryType: LoginEntryType): AuthTask {
        return when (loginEntryType) {
            LoginEntryType.TAP_TAP -> TapTapAuthImpl()
            LoginEntryType.STEAM -> SteamAuthImpl()
            LoginEntryType.APPLE -> AppleAuthImpl()
            else -> throw IllegalArgumentException("unsupported login entry type: $loginEntryType")
        }
    }
}
