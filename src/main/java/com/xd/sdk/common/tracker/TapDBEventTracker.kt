/*
 * Forwards the SDK's analytics calls to TapSDKWrapper and chooses which identifier becomes the
 * tracked user. When trackOnRoleId is true in the TapDB config, setUserId returns early and
 * trackRole reports the role ID as the user. Otherwise the account user ID is used. Both paths
 * attach the configured deviceLoginProperties. Calls to TapSDKWrapper are wrapped in runCatching
 * and only logged on failure, except the trackRole call at the end of trackRole.
 */
package com.xd.sdk.common.tracker

import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.IEventTracker
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

import org.json.JSONObject

/**
 * 基于TapDB的事件追踪
 */
internal class TapDBEventTracker : IEventTracker {
    override fun setUserId(userId: String) {
        // 如果用户ID为空，则不进行追踪
        if (XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.trackOnRoleId == true) {
            XDLogger.w("trackUser skip trackOnRoleId is true")
            return
        } else if (userId.isEmpty()) {
            XDLogger.w("trackUser skip userId is empty")
            return
        }

        runCatching {
            // 获取TapDB配置中的设备登录属性
            val properties = XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.deviceLoginProperties
            XDLogger.i("trackUser with Properties: $properties")
            TapSDKWrapper.trackUserId(
                userId = userId,
                properties = properties
            )
        }.onFailure { XDLogger.w("setUserId failed: ${it.message}") }
    }

    /**
     * 跟踪角色信息，如果配置了基于角色ID进行追踪，则更新用户标识符
     *
     */
    override fun trackRole(roleInfo: RoleInfo) {
        if (XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.trackOnRoleId == true) {
            runCatching {
                // takeIf turns an empty roleId into null, so both null and "" take the warning
                // branch below.
                roleInfo.roleId?.takeIf { it.isNotEmpty() }.also {
                    if (it.isNullOrEmpty()) {
                        XDLogger.w("trackRole skip roleId, cause it is empty")
                    } else {
                        val properties = XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.deviceLoginProperties
                        XDLogger.i("track Role User with Properties: $properties")
                        TapSDKWrapper.trackUserId(
                            userId = it,
                            properties = properties
                        )
                    }
                }
            }.onFailure {
                XDLogger.w("trackRole setUserId failed: ${it.message}")
            }
        }

        // Runs whatever trackOnRoleId is, and outside runCatching, so a failure here reaches the
        // caller. Null role fields are sent as empty strings.
        TapSDKWrapper.trackRole(
            roleId = roleInfo.roleId.orEmpty(),
            roleName = roleInfo.roleName.orEmpty(),
            roleLevel = roleInfo.roleLevel,
            serverId = roleInfo.serverId.orEmpty()
        )
    }

    /**
     * Left empty, so purchase events are not sent through this tracker.
     */
    override fun trackPurchaseEvent(
        orderId: String,
        productId: String,
        revenue: String,
        currency: String,
        quantity: String
    ) {}

    override fun trackEvent(eventName: String, params: Map<String, Any>) {
        runCatching {
            // An empty map is sent as null rather than as an empty JSONObject. For example,
            // trackEvent("x", emptyMap()) passes null.
            TapSDKWrapper.trackEvent(eventName, params.takeUnless { it.isEmpty() }?.let { JSONObject(it) })
        }.onFailure { XDLogger.w("trackEvent failed: ${it.message}") }
    }

    override fun trackCompletedTutorial() {}

    override fun trackAchievement() {
        runCatching {
            TapSDKWrapper.trackEvent("tds_archivement")
        }.onFailure { XDLogger.w("trackAchievement failed: ${it.message}") }
    }

    override fun trackCreateRole() {}
}
