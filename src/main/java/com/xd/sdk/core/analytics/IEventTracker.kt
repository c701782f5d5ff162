/*
 * Contract each analytics backend implements so EventTrackerManager can forward user, role,
 * tutorial, achievement, custom and purchase events to it; purchase fields all arrive as strings.
 */
package com.xd.sdk.core.analytics

import com.xd.sdk.common.entities.RoleInfo

interface IEventTracker {
    fun setUserId(userId : String)
    fun trackAchievement()        //成就埋点
    fun trackCompletedTutorial()  //完成教程埋点
    fun trackCreateRole() //创建角色埋点
    fun trackEvent(eventName: String, params:Map<String, Any>) //自定义事件埋点
    fun trackPurchaseEvent(
        orderId: String,
        productId: String,
        revenue: String,
        currency: String,
        quantity: String
    )
    fun trackRole(roleInfo: RoleInfo) //角色信息埋点
}
