package com.xd.sdk.account.utils

import com.xd.sdk.common.entities.LoginEntryType

object LoginEntriesHelper {

    /**
     * The entry whose type number is given, or null when none has it.
     */
    fun getLoginEntryTypeByType(type: Int): LoginEntryType? {
        return LoginEntryType.values().firstOrNull { it.type == type }
    }

    /**
     * The entry of that name, in any case; DEFAULT when none has it.
     */
    fun getLoginEntryTypeByName(name: String?): LoginEntryType {
        return LoginEntryType.getLoginEntryTypeByName(name)
    }
}
