package com.xd.sdk.common.bean

/**
 * The signed-in user, as the account API returns it; GlobalUserStore keeps the current one.
 * loginType is a LoginEntryType type and loginTypeEntryName its name; boundAccounts holds the
 * lower-case names of the bound login entries.
 */
class XDGUser {
    var id: String? = null
    var name: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var loginType: Int = 0
    var loginTypeEntryName: String? = null
    var boundAccounts: MutableList<String>? = null
    var accessToken: XDAccessToken? = null

    override fun toString(): String =
        "XDGUser(id=$id, name=$name, nickName=$nickName, loginType=$loginType, loginTypeEntryName=$loginTypeEntryName, boundAccounts=$boundAccounts)"
}
