package com.xd.sdk.common.global

import android.content.Context
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil

/**
 * The signed-in user and their access token, kept in memory and in SharedPreferences so that a
 * restarted game is still signed in. init() loads what was saved.
 */
object GlobalUserStore {

    private const val SP_NAME = "xd_global_user_store"
    private const val KEY_USER = "current_user"
    private const val KEY_TOKEN = "current_access_token"

    @Volatile
    private var currentXDUser: XDGUser? = null

    @Volatile
    private var currentAccessToken: XDAccessToken? = null

    private fun sp() = LifeUtil.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun init() {
        val sp = sp()
        currentXDUser = GsonUtils.json2Obj(sp.getString(KEY_USER, null), XDGUser::class.java)
        currentAccessToken = GsonUtils.json2Obj(sp.getString(KEY_TOKEN, null), XDAccessToken::class.java)
    }

    @JvmStatic
    fun getCurrentXDUser(): XDGUser? = currentXDUser

    @JvmStatic
    fun getCurrentAccessToken(): XDAccessToken? = currentAccessToken

    @JvmStatic
    fun saveXDUser(user: XDGUser?) {
        currentXDUser = user
        sp().edit().putString(KEY_USER, user?.let { GsonUtils.obj2Json(it) }).apply()
    }

    @JvmStatic
    fun saveAccessToken(token: XDAccessToken?) {
        currentAccessToken = token
        sp().edit().putString(KEY_TOKEN, token?.let { GsonUtils.obj2Json(it) }).apply()
    }

    /**
     * Forgets the user and the token, in memory and on disk.
     */
    @JvmStatic
    fun logout() {
        currentXDUser = null
        currentAccessToken = null
        sp().edit().clear().apply()
    }
}
