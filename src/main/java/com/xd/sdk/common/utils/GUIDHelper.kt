package com.xd.sdk.common.utils

import android.content.Context
import java.util.UUID

/**
 * The device's GUID for this game: made once per client id and install, and kept. It is the did
 * of CN requests. Empty until init.
 */
object GUIDHelper {

    private const val SP_NAME = "xd_sdk_guid"

    @Volatile
    private var uid: String = ""

    @JvmStatic
    fun init(context: Context, clientId: String?) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val key = "guid_" + (clientId ?: "")
        uid = sp.getString(key, null)?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString().also {
            sp.edit().putString(key, it).apply()
        }
    }

    @JvmStatic
    fun getUID(): String = uid
}
