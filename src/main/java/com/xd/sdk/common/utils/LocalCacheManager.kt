/*
 * Typed getters and setters over one preferences file, each pairing a fixed key with a value:
 * strings, longs, booleans, and objects stored as Gson JSON. Nothing is held in memory here, and
 * every write uses apply(), which updates the shared in-memory preferences at once and writes to
 * disk in the background. Getters fall back to a default when a key was never written: "" or null
 * for text, 0 for the timestamps.
 */
package com.xd.sdk.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil

/**
 * Values the SDK keeps across launches, in one SharedPreferences file.
 */
object LocalCacheManager {

    private const val SP_NAME = "xd_sdk_local_cache"
    private const val KEY_GAME_LAUNCH_TIME = "game_launch_time"
    private const val KEY_REGION_INFO = "region_info"
    private const val KEY_GAME_BUSINESS_ACTIVE_TS = "game_business_active_ts"
    private const val KEY_SERVER_AGREEMENT_CONFIG_V2 = "server_agreement_config_v2"
    private const val KEY_KR_DAY_PUSH_ENABLE = "kr_day_push_enable"
    private const val KEY_KR_NIGHT_PUSH_ENABLE = "kr_night_push_enable"
    private const val KEY_AREA_CODE_INFO_LIST = "area_code_info_list"
    private const val KEY_LAST_UPDATE_TOKEN_TIME = "last_update_token_time"
    private const val KEY_LAST_USER_SELECTED_PAY_TYPE = "last_user_selected_pay_type"

    /**
     * Looked up on each call instead of held in a field, so the object needs no init step beyond
     * the application being available from LifeUtil.
     */
    private fun sp(): SharedPreferences = LifeUtil.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Records the time of the first launch; later launches keep it.
     */
    @JvmStatic
    fun initGameLaunchTimeFirst() {
        // Emptiness is the only test, so once a time is stored, later launches leave it unchanged
        // for the life of the install.
        if (getGameLaunchTime().isEmpty()) {
            sp().edit().putString(KEY_GAME_LAUNCH_TIME, System.currentTimeMillis().toString()).apply()
        }
    }

    /**
     * First launch time in ms, as text; empty before initGameLaunchTimeFirst.
     */
    @JvmStatic
    fun getGameLaunchTime(): String = sp().getString(KEY_GAME_LAUNCH_TIME, "") ?: ""

    @JvmStatic
    fun saveRegionInfo(regionInfo: XDGRegionInfo) {
        // Stored as Gson JSON text; getRegionInfoCache parses it back.
        sp().edit().putString(KEY_REGION_INFO, GsonUtils.obj2Json(regionInfo)).apply()
    }

    /**
     * Passes null to GsonUtils.json2Obj when nothing was saved, so the result in that case is
     * whatever json2Obj gives for null.
     */
    @JvmStatic
    fun getRegionInfoCache(): XDGRegionInfo? = GsonUtils.json2Obj(sp().getString(KEY_REGION_INFO, null), XDGRegionInfo::class.java)

    @JvmStatic
    fun saveGameBusinessActiveTs(ts: Long) {
        // Stored as given; the getter's 0 means no value was ever saved.
        sp().edit().putLong(KEY_GAME_BUSINESS_ACTIVE_TS, ts).apply()
    }

    @JvmStatic
    fun getGameBusinessLastActiveTs(): Long = sp().getLong(KEY_GAME_BUSINESS_ACTIVE_TS, 0L)

    /**
     * The last agreement config the server sent, the fallback when it can't be fetched.
     */
    @JvmStatic
    fun saveServerAgreementConfigV2(config: AgreementConfigV2) {
        // Same JSON round trip as the region info, under its own key.
        sp().edit().putString(KEY_SERVER_AGREEMENT_CONFIG_V2, GsonUtils.obj2Json(config)).apply()
    }

    @JvmStatic
    fun getServerAgreementConfigV2Cache(): AgreementConfigV2? =
        GsonUtils.json2Obj(sp().getString(KEY_SERVER_AGREEMENT_CONFIG_V2, null), AgreementConfigV2::class.java)

    @JvmStatic
    fun setCurrentKRDayPushServiceEnable(enable: Boolean) {
        // Persisted across launches, unlike the in-session flags kept by
        // CurrentSessionDataManager.
        sp().edit().putBoolean(KEY_KR_DAY_PUSH_ENABLE, enable).apply()
    }

    @JvmStatic
    fun setCurrentKRNightPushServiceEnable(enable: Boolean) {
        sp().edit().putBoolean(KEY_KR_NIGHT_PUSH_ENABLE, enable).apply()
    }

    /**
     * Raw JSON text that the caller parses; null when never written.
     */
    @JvmStatic
    fun getAreaCodeInfoListJsonStr(): String? = sp().getString(KEY_AREA_CODE_INFO_LIST, null)

    @JvmStatic
    fun getLastUpdateTokenTime(): Long = sp().getLong(KEY_LAST_UPDATE_TOKEN_TIME, 0L)

    @JvmStatic
    fun setUpdateTokenTime(time: Long) {
        sp().edit().putLong(KEY_LAST_UPDATE_TOKEN_TIME, time).apply()
    }

    @JvmStatic
    fun getLastUserSelectedPayType(): String? = sp().getString(KEY_LAST_USER_SELECTED_PAY_TYPE, null)

    @JvmStatic
    fun saveUserSelectedPayType(payType: String?) {
        // SharedPreferences treats putString with null as a removal, so saving null makes
        // getLastUserSelectedPayType return null again.
        sp().edit().putString(KEY_LAST_USER_SELECTED_PAY_TYPE, payType).apply()
    }
}
