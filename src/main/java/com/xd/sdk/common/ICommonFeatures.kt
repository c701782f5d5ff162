package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo

/**
 * 游戏api sdk功能
 */
interface ICommonFeatures {
    /**
     * 初始化SDK
     */
    fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?)

    /**
     * SDK是否初始化
     * @return
     */
    fun isInitialized(): Boolean

    /**
     * 设置SDK语言
     * @param lang
     */
    fun setLanguage(@Language lang: Int)

    /**
     * 打开商店评分
     * @param context
     */
    fun storeReview(context: Context)


    /**
     * 打开web页面
     * @param activity
     * @param url
     */
    fun openWebPage(activity: Activity, url: String, callback: WebActionCallback?)

    /**
     * 预加载Web页面
     * @param activity
     * @param url
     */
    fun preloadWebPage(activity: Activity, url: String)

    /**
     * 设置appsFlayer的customerId
     * @param customerId
     */
    fun setAFCustomerId(customerId: String)

    /**
     * 上报角色相关信息
     * @param roleInfo
     */
    fun trackRole(roleInfo: RoleInfo)

    /**
     * 上报事件
     * @param eventName
     * @param eventsMap
     */
    fun trackEvent(eventName: String, eventsMap: Map<String, Any>?)
}
