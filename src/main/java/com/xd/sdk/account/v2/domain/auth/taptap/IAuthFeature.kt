/*
 * Defines the contract TapTapAuthImpl relies on. canHandle is asked in list order, and execute
 * runs only on the first feature that answers true. The companion holds checks shared by features.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger

/**
 * 授权功能接口
 * 定义授权功能的通用行为
 */
interface IAuthFeature {
    /**
     * 判断是否能处理当前授权场景
     */
    fun canHandle(authContext: AuthContext): Boolean

    /**
     * 执行授权逻辑
     */
    fun execute(authContext: AuthContext)

    companion object {
        /**
         * 判断阿里手机号登录环境是否可用
         */
        fun isAliPhoneAuthEnvAvailable(): Boolean {
            // The ISC result is cast to Boolean. An IscException is logged and yields false, which
            // keeps AliPhoneAuthFeature from being chosen.
            return try {
                IscServiceManager.getService("XDThirdLoginCN")
                    .getMethod("isEnvAvailable").call() as Boolean
            } catch (e: IscException) {
                XDLogger.w("get ali phone auth current process available error: $e")
                false
            }
        }

        /**
         * 服务端是否配置 tap 优先走预审批
         */
        fun isTapTapPostAuthEnable(): Boolean {
            // True when a config exists with enableTapPostAuth set, or when
            // isSingleBasicInfoPermission is true. A null config leaves only the second check.
            var xdConfig = XDConfigManager.getInstance().xdConfig
            return (xdConfig != null && xdConfig.enableTapPostAuth) || TapOneKeySignInHelper.isSingleBasicInfoPermission()
        }
    }
}
