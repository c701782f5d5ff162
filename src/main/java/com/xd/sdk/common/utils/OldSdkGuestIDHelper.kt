package com.xd.sdk.common.utils

import android.content.Context
import com.xd.sdk.core.utils.LifeUtil

/**
 * The guest id that an older SDK left on this device, so a CN player without a GUID keeps their
 * guest account; empty when there is none.
 */
object OldSdkGuestIDHelper {

    private const val SP_NAME = "xd_old_sdk_guest"
    private const val KEY_GUEST_ID = "guest_id"

    @JvmStatic
    fun getOldGuestID(): String =
        LifeUtil.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_GUEST_ID, "") ?: ""
}
