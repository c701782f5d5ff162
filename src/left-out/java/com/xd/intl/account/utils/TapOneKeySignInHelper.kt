/*
 * Builds TapTap permission scope configs from the XD config, pulls the selected scope keys back
 * out, and wipes WebView cookies for the TapTap authorize URL. getXDConfigTapPermissionList feeds
 * getPermissionScopeConfigList, which pairs each key with a description from the lazily built
 * permissionConfig map. The configs whose isSelected is set then pass through
 * getSelectedPermissionsArray. The config is re-read from XDConfigManager on every call.
 */
package com.xd.intl.account.utils

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.taptap.sdk.RegionType
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import java.util.Vector

object TapOneKeySignInHelper {
    private const val SCOPE_PHONE = "phone"

    @JvmStatic
    fun getPermissionScopeConfigList(scopes: Array<String>? = getXDConfigTapPermissionList()): List<PermissionScopeConfig>? {
        // A null scopes array yields null rather than an empty list. public_profile always gets
        // isEnable = false, and keys present in permissionConfig use the constructor defaults.
        // Any other key, such as basic_info, gets a null description and false as the third
        // argument.
        return scopes?.map { permission ->
            when (permission) {
                "public_profile" -> PermissionScopeConfig(permission, permissionConfig[permission], isEnable = false)
                else -> {
                    if (permissionConfig.containsKey(permission)) {
                        PermissionScopeConfig(permission, permissionConfig[permission])
                    } else {
                        PermissionScopeConfig(permission, permissionConfig[permission], false)
                    }
                }
            }
        }
    }


    @JvmStatic
    fun getSelectedPermissionsArray(permissions: List<PermissionScopeConfig>?): Array<String>? {
        return permissions?.filter { it.isSelected }?.map { it.permissionKey }?.toTypedArray()
    }

    @JvmStatic
    fun clearTapWebAuthCookie() {
        try {
            val url = RegionType.CN.authorizeUrl()
            val cookieManager = CookieManager.getInstance()
            val cookieSyncManager =
                CookieSyncManager.createInstance(LifeUtil.getApp().applicationContext)

            val cookieString = cookieManager.getCookie(url)
            val cookieList = cookieString.split(";")
            // Collect the cookie names so each one can be overwritten with an empty value
            val cookies = cookieList.mapTo(Vector<String>(cookieList.size)) {
                // For a cookie string "a=1; b=2" this yields the names a and b, dropping
                // everything after the first =.
                it.trim().split("=")[0]
            }
            for (cookie in cookies) {
                cookieManager.setCookie(url, "$cookie=")
            }
            // This runs after the per-name overwrites, and its callback logs whether anything was
            // removed; any Throwable raised in this block is swallowed.
            cookieManager.removeAllCookies {
                XDLogger.i("TapOneKeySignInHelper clearTapWebAuthCookie: remove all cookies success: $it")
            }
            cookieSyncManager.sync()
        } catch (e: Throwable) {
        }
    }

    /**
     * Whether basic_info is the only configured permission.
     */
    @JvmStatic
    fun isSingleBasicInfoPermission(): Boolean {
        // Because the fallback list is public_profile, this is false when no list is configured;
        // it is true only for a list of exactly one entry, basic_info.
        return getXDConfigTapPermissionList().size == 1 && getXDConfigTapPermissionList().contains("basic_info")
    }

    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> {
        // A missing or empty permission list falls back to public_profile alone, so [] gives
        // ["public_profile"].
        return XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissionList?.ifEmpty { null }?.toTypedArray() ?: arrayOf("public_profile")
    }
    
    private val permissionConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        mapOf(
            "public_profile" to "获得您的 TapTap 头像、昵称",
            SCOPE_PHONE to "获得您的 TapTap 手机号",
            "user_friends" to "获得您的 TapTap 好友关系"
        )
    }
}
