/*
 * Forwards analytics calls to every registered IEventTracker. Each public tracking method loops
 * over the shared tracker list in insertion order and passes its arguments on unchanged. Trackers
 * join the list through addTracker, or through init, which adds a TapDB tracker. With an empty
 * list, every call does nothing. Nothing filters duplicates, so a tracker added twice, or a second
 * init call, makes every event reach that backend twice.
 */
package com.xd.sdk.core.analytics

import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.tracker.TapDBEventTracker
import com.xd.sdk.common.utils.XDConfigManager

object EventTrackerManager {
    private val dataTrackers = mutableListOf<IEventTracker>()

    fun addTracker(dataTracker: IEventTracker) {
        dataTrackers.add(dataTracker)
    }

    /**
     * 初始化埋点框架
     */
    fun init() {
        val tapDBConfig = XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig
        // Only an explicit true enables TapDB; a missing config at any level yields null and skips
        // the tracker.
        if (tapDBConfig?.enable == true) {
            dataTrackers.add(TapDBEventTracker())
        }
    }

    fun setUserId(userId: String) {
        dataTrackers.forEach { it.setUserId(userId) }
    }

    fun trackAchievement() {
        dataTrackers.forEach { it.trackAchievement() }
    }

    fun trackCompletedTutorial() {
        dataTrackers.forEach { it.trackCompletedTutorial() }
    }

    fun trackCreateRole() {
        dataTrackers.forEach { it.trackCreateRole() }
    }

    fun trackEvent(eventName: String, params: Map<String, Any>) {
        dataTrackers.forEach { it.trackEvent(eventName, params) }
    }

    fun trackPurchaseEvent(
        orderId: String,
        productId: String,
        revenue: String,
        currency: String,
        quantity: String
    ) {
        dataTrackers.forEach {
            it.trackPurchaseEvent(
                orderId,
                productId,
                revenue,
                currency,
                quantity
            )
        }
    }

    fun trackRole(roleInfo: RoleInfo) {
        dataTrackers.forEach { it.trackRole(roleInfo) }
    }
}
