/*
 * Exposes the SDK's public calls as static methods through @JvmStatic, so Java can call
 * XDGCommon.initSDK(...) directly without going through INSTANCE. Every method except
 * getSDKVersionName forwards to XDCommonCore.getInstance() and adds no logic of its own. Several
 * entry points accept nullable arguments and replace null with an empty value before forwarding,
 * so the core always receives a non-null argument.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo

/**
 * 游戏api sdk入口
 */
object XDGCommon {
    /**
     * SDK sdk version name
     */
    @JvmStatic
    fun getSDKVersionName(): String {
        return "7.7.3 ( 7070300 )"
    }

    /**
     * 初始化SDK
     */
    @JvmStatic
    fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        XDCommonCore.getInstance().initSDK(activity, initParams, callback)
    }

    /**
     * SDK是否初始化
     * @return
     */
    @JvmStatic
    fun isInitialized(): Boolean {
        return XDCommonCore.getInstance().isInitialized()
    }

    /**
     * 打开web页面
     * @param activity
     * @param url
     */
    @JvmStatic
    fun openWebPage(activity: Activity, url: String?, callback: WebActionCallback?) {
        // A null url is passed on as an empty string, so the core receives a non-null String.
        XDCommonCore.getInstance().openWebPage(activity, url ?: "", callback)
    }

    /**
     * 预加载Web页面
     * @param activity
     * @param url
     */
    @JvmStatic
    fun preloadWebPage(activity: Activity, url: String?) {
        // Null handling matches openWebPage: a null url becomes an empty string.
        XDCommonCore.getInstance().preloadWebPage(activity, url ?: "")
    }

    /**
     * 设置appsFlayer的customerId
     * @param customerId
     */
    @JvmStatic
    fun setAFCustomerId(customerId: String) {
        XDCommonCore.getInstance().setAFCustomerId(customerId)
    }

    /**
     * 设置SDK语言
     * @param lang
     */
    @JvmStatic
    fun setLanguage(@Language lang: Int) {
        XDCommonCore.getInstance().setLanguage(lang)
    }

    /**
     * 打开商店评分
     * @param context
     */
    @JvmStatic
    fun storeReview(context: Context) {
        XDCommonCore.getInstance().storeReview(context)
    }

    /**
     * 上报角色相关信息
     * @param roleInfo
     */
    @JvmStatic
    fun trackRole(roleInfo: RoleInfo?) {
        // A null roleInfo is replaced by a RoleInfo built from a fresh builder with nothing set,
        // so the call is still forwarded rather than skipped.
        XDCommonCore.getInstance().trackRole(roleInfo ?: RoleInfo.newBuilder().build())
    }

    /**
     * 上报事件
     * @param eventName
     * @param eventsMap
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, eventsMap: Map<String, Any>? = null) {
        // @JvmOverloads also gives Java a trackEvent(eventName) overload, and an omitted map and a
        // null map both reach the core as an empty map.
        XDCommonCore.getInstance().trackEvent(eventName, eventsMap ?: mapOf())
    }
}
