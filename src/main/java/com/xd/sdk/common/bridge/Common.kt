/*
 * Defines the operations behind the bridge. Its callbacks are plain Kotlin functions that receive
 * a String result.
 */
package com.xd.sdk.common.bridge

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * Keep stops code shrinking from removing or renaming this interface.
 */
@Keep
interface Common {

    // 初始化 SDK
    fun initSDK(activity: android.app.Activity?, paramsJson: JSONObject?, callback: ((String) -> Unit)?)

    // 评价功能
    fun storeReview(activity: android.app.Activity?)

    // 上报用户ID
    fun customerId(customerId: String?)

    // 事件埋点
    fun trackEvent(eventName: String?, propertiesJsonStr: String?)

    // 用户角色数据上报
    fun trackRole(paramsJson: JSONObject?)

    // 打开网页
    fun openWebPage(activity: android.app.Activity?, url: String?, callback: ((String) -> Unit)?)

    // 预加载网页
    fun preloadWebPage(activity: android.app.Activity?, url: String?)

    // 设置语言
    fun setLanguage(langType: Int)

}
