/*
 * Maps a login entry type to a new AuthTask that runs that type's third-party authorization.
 * TapTap chooses between two implementations based on config and permission state. Steam and Apple
 * map directly, and any other type throws IllegalArgumentException.
 */
package com.xd.intl.account.v2.domain

import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.auth.AppleAuthImpl
import com.xd.intl.account.v2.domain.auth.SteamAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapPreApproveImpl
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDConfigManager

/**
 * Creates the third-party auth task for a login entry type.
 */
internal object LoginTaskFactory {

    fun createAuthTask(loginEntryType: LoginEntryType): AuthTask {
        return when (loginEntryType) {
            LoginEntryType.TAP_TAP -> {
                // Either condition selects TapTapAuthImpl. TapTapPreApproveImpl is used only when
                // post-auth is disabled and the helper check returns false.
                if (XDConfigManager.getInstance().xdConfig.enableTapPostAuth
                    || TapOneKeySignInHelper.isSingleBasicInfoPermission()) {
                    TapTapAuthImpl()
                } else {
                    TapTapPreApproveImpl()
                }
            }
            LoginEntryType.STEAM -> SteamAuthImpl()
            LoginEntryType.APPLE -> AppleAuthImpl()
            else -> throw IllegalArgumentException("unsupported login entry type: $loginEntryType")
        }
    }
}
