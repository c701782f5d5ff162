/*
 * Builds the Tap sign-in permission scopes from the configured permissionList, using
 * public_profile alone when the config is missing or the list is empty.
 * getPermissionScopeConfigList turns each key into a PermissionScopeConfig, and permissionConfig
 * supplies only the description text. getSelectedPermissionsArray reduces such a list back to the
 * keys whose isSelected is set.
 */
package com.xd.sdk.account.utils

import com.xd.sdk.common.utils.XDConfigManager

object TapOneKeySignInHelper {

    private const val SCOPE_PUBLIC_PROFILE = "public_profile"
    private const val SCOPE_PHONE = "phone"
    private const val SCOPE_USER_FRIENDS = "user_friends"
    private const val SCOPE_BASIC_INFO = "basic_info"

    /**
     * Only three scopes have descriptions, so basic_info and unknown keys get a null description.
     */
    private val permissionConfig by lazy {
        mapOf(
            Pair(SCOPE_PUBLIC_PROFILE, "获得您的 TapTap 头像、昵称"),
            Pair(SCOPE_PHONE, "获得您的 TapTap 手机号"),
            Pair(SCOPE_USER_FRIENDS, "获得您的 TapTap 好友关系")
        )
    }

    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> {
        // For example, a null tapSdkConfig or an empty list yields ["public_profile"].
        return ((XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissionList
            ?.takeIf { it.isNotEmpty() })?.toTypedArray() ?: arrayOf(SCOPE_PUBLIC_PROFILE))
    }

    @JvmStatic
    fun isSingleBasicInfoPermission(): Boolean {
        // True only when the list is exactly ["basic_info"]. The list is read from config twice.
        return getXDConfigTapPermissionList().size == 1 && getXDConfigTapPermissionList().contains(
            SCOPE_BASIC_INFO
        )
    }

    /**
     * 根据 XDConfig 配置的 permissionList 生成权限配置列表。
     *
     * 以 permissionList 为数据源，permissionConfig 仅作为描述来源。
     */
    @JvmStatic
    fun getPermissionScopeConfigList(
        permissionKeyList: Array<String>? = getXDConfigTapPermissionList(),
    ): List<PermissionScopeConfig>? {
        // Keeps the order of permissionKeyList, and null input gives null. public_profile gets
        // isEnable = false, described keys use the constructor defaults, and other keys pass false
        // positionally.
        return permissionKeyList?.map { permissionKey ->
            if (SCOPE_PUBLIC_PROFILE == permissionKey) {
                PermissionScopeConfig(permissionKey, permissionConfig[permissionKey], isEnable = false)
            } else if (permissionConfig.containsKey(permissionKey)) {
                PermissionScopeConfig(permissionKey, permissionConfig[permissionKey])
            } else {
                PermissionScopeConfig(permissionKey, permissionConfig[permissionKey], false)
            }
        }
    }


    @JvmStatic
    fun getSelectedPermissionsArray(permissionScopeConfigList: List<PermissionScopeConfig>?): Array<String>? {
        return permissionScopeConfigList?.filter { it.isSelected }?.map { it.permissionKey }
            ?.toTypedArray()
    }

}
