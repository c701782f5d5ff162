/*
 * Forwards TapTap SDK features (init, login, anti-addiction, payment limits, event tracking,
 * sharing, device ids) to a single ITapSdkFeature implementation that is chosen at first use. If
 * the class com.tds.common.TapCommon loads, TapSdk3Impl is used; otherwise TapSdk4Impl is used.
 * init stores config.themisOAIDKey, and trackUserId later reads it to add the current tdid to the
 * user properties, so init should run before trackUserId. The two environment checks do not use
 * the implementation: one reads a system property and the other reads the device model.
 */
package com.xd.sdk.taptap.wrapper

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.xd.sdk.taptap.wrapper.impl.TapSdk3Impl
import com.xd.sdk.taptap.wrapper.impl.TapSdk4Impl
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import java.util.Locale
import org.json.JSONObject

object TapSDKWrapper {
    /**
     * When themisOAIDKey equals IGNORE_KEY or DEFAULT_TDID_KEY, trackUserId does not add the tdid.
     */
    const val IGNORE_KEY = "be_ignore"
    const val DEFAULT_TDID_KEY = "device_id4"
    const val DEFAULT_TIME_OUT = 5000L
    /**
     * Stays null until init runs, and while it is null trackUserId adds no tdid.
     */
    private var themisOAIDKey: String? = null
    /**
     * Lazy, so the class probe runs only once, on the first call that reaches impl.
     */
    private val impl: ITapSdkFeature  by lazy {
        runCatching {
            // use the TapSDK 3 implementation when its classes are present, otherwise TapSDK 4
            Class.forName("com.tds.common.TapCommon")
            TapSdk3Impl()
        }.getOrDefault(TapSdk4Impl())
    }

    fun init(activity: Activity, config: Config){
        impl.init(activity, config)
        // Assigned after impl.init returns, so if impl.init throws, the previous key is kept.
        themisOAIDKey = config.themisOAIDKey
    }

    fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
        impl.registerAntiAddictionCallback(callback)
    }

    /**
     * check if special payAmount is limit
     */
    fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean> {
        return impl.checkPaymentLimit(activity, amount)
    }

    fun isTokenActive(): Boolean {
        return impl.isTokenActive()
    }

    fun clearWebAuthCookie(context: Context) {
        impl.clearWebAuthCookie(context)
    }

    fun login(activity: Activity, permissions: Array<String>, options: LoginOptions, callbackWrapper: LoginCallbackWrapper){
        impl.login(activity, permissions, options, callbackWrapper)
    }

    fun isAppInstalled(activity: Activity): Boolean {
        return impl.isTapTapInstalled(activity)
    }

    fun logout(){
        impl.logout()
    }
    /**
     * start anti addiction
     * @param userId user id
     */
    fun startAntiAddiction(activity: Activity, userId: String, onResult: (Result<Boolean>) -> Unit){
        impl.startAntiAddiction(activity, userId, onResult)
    }
    /**
     * exit anti addiction
     */
    fun exitAntiAddiction(){
        impl.exitAntiAddiction()
    }

    fun trackEvent(eventName: String, jsonObject: JSONObject? = null){
        impl.trackEvent(eventName, jsonObject)
    }

    fun trackRole(
        roleId: String,
        roleName: String,
        roleLevel: Int,
        serverId: String,
    ){
        impl.trackRole(roleId, roleName, roleLevel, serverId)
    }

    fun trackUserId(userId: String, properties: JSONObject? = null){
        val tdid = getCurrentTdid()
        // For example, a key of "oaid" gives true, while null, "", "device_id4" and "be_ignore"
        // all give false.
        val usingThemis = themisOAIDKey.isNullOrEmpty()
                .not() && themisOAIDKey != DEFAULT_TDID_KEY
                && themisOAIDKey != IGNORE_KEY
        // When the caller passes properties, that same JSONObject receives the tdid entry, so the
        // caller's object is changed.
        val params = properties ?: JSONObject()

       if (usingThemis && tdid.isNullOrBlank().not()) {
           // If put fails, the error is only logged and the user id is still tracked, just without
           // the tdid.
           val result = runCatching {
               themisOAIDKey?.let { key ->
                   params.put(key, tdid)
               }
           }
           result.exceptionOrNull()?.let {
               Log.w("XDLogger", "put tdid error: ${it.message}")
           }
       }
       impl.trackUserId(userId, params)
    }

    fun setupLanguage(language: LanguageWrapper){
        impl.setupLanguage(language)
    }

    fun share(activity: Activity, options: ShareOptions): ShareResultCode = impl.share(activity, options)

    /**
     * fetch da device id
     * @param timeout time out in millisecond
     */
    fun fetchTdid(timeout: Long): Single<String> {
        return impl.fetchTdid(timeout)
    }

    fun getCurrentTdid(): String? {
        return impl.getCurrentTdid()
    }

    fun getTapDBDeviceId(context: Context): String? {
        return impl.getTapDBDeviceId(context)
    }

    fun isWebLogin(activity: Activity): Boolean {
        return impl.isWebLogin(activity)
    }

    /**
     * 判断当前环境是否在沙盒宿主中运行
     * @return true: 在沙盒宿主中运行
     */
    fun isRunInSandbox(): Boolean {
        // Only the presence of the property is checked; its value is logged but not otherwise
        // used.
        val result = System.getProperties()["flag_running_in_sandbox"]
        Log.i("XDLogger", "isRunInSandbox result: $result")
        return result != null
    }

    /**
     * 判断当前环境是否在云手机中运行
     */
    fun isRunInCloud(): Boolean {
        val result = Build.MODEL
        Log.i("XDLogger", "isRunInCloud result: $result")
        // Matches a case-insensitive substring, so a model named "TapTap-Cloud" returns true.
        return result.lowercase(Locale.getDefault()).contains("taptap")
    }

}
