/*
 * Routes lifecycle and account events to a DouYin game-business wrapper, but only when the loaded
 * config turns it on, and never lets an error from the wrapper reach the caller. Every public
 * method first checks `enableDouYinCPS`. Login and register also require `enableDouYinCPSReport`,
 * and so does the active report. Each call is wrapped in `runCatching`. A `NoClassDefFoundError`,
 * raised when the wrapper classes can't be loaded, is logged only in debuggable builds; any other
 * failure is logged as a warning. A successful `init` triggers `onGameActive`, which reports once
 * per stored timestamp and then records the current time.
 */
package com.xd.sdk.common.utils

import android.app.Activity
import android.content.Context

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

class XDGBHelper private constructor() {

    companion object {

        /**
         * Built on first access under a lock, so every caller shares one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDGBHelper() }

        /**
         * The same object as instance, for the callers that ask for it as a function.
         */
        @JvmStatic
        @JvmName("sharedInstance")
        fun getInstance(): XDGBHelper = instance
    }

    /**
     * A missing config counts as disabled, because `== true` on a null `xdConfig` yields false.
     * The message is logged on every call while the flag is off.
     */
    private fun checkEnable(): Boolean {
        val enableGBWrapper = XDConfigManager.getInstance().xdConfig?.enableDouYinCPS == true
        if (!enableGBWrapper) {
            XDLogger.i("GBWrapper is not enabled")
        }
        return enableGBWrapper
    }

    private fun checkReportEnable(): Boolean {
        val enableGBWrapperReport = XDConfigManager.getInstance().xdConfig?.enableDouYinCPSReport == true
        if (!enableGBWrapperReport) {
            XDLogger.i("GBWrapper report is not enabled")
        }
        return enableGBWrapperReport
    }

    /**
     * The wrapper sends its outcome through the callback, and only a success result goes on to the
     * active report.
     */
    fun init(activity: Activity, channel: String?) {
        if (!checkEnable()) {
            return
        }
        // `runCatching` catches `Throwable`, not just `Exception`, so a missing wrapper class
        // becomes a log line instead of a crash.
        runCatching {
            DYGBSDKHelper.init(activity, channel, object : IInitResultCallback {
                override fun onResult(result: Result<Boolean>) {
                    result.onSuccess {
                        XDLogger.i("GBWrapper init success")
                        onGameActive()
                    }
                    result.onFailure {
                        XDLogger.w("GBWrapper init failed: ${it.message}")
                    }
                }
            })
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper init NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper init failed: ${it.message}")
            }
        }
    }

    fun onCreate(applicationContext: Context) {
        if (!checkEnable()) {
            return
        }
        runCatching {
            DYGBSDKHelper.onCreate(applicationContext)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onCreate NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onCreate failed: ${it.message}")
            }
        }
    }

    /**
     * Needs both the feature flag and the report flag, unlike `onCreate` and `setGameActivity`.
     */
    fun onLogin(xdId: String) {
        if (!checkEnable() || !checkReportEnable()) {
            return
        }
        runCatching {
            DYGBSDKHelper.onLogin(xdId)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onLogin NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onLogin failed: ${it.message}")
            }
        }
    }

    fun onRegister(xdId: String) {
        if (!checkEnable() || !checkReportEnable()) {
            return
        }
        runCatching {
            DYGBSDKHelper.onRegister(xdId)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onRegister NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onRegister failed: ${it.message}")
            }
        }
    }

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) {
            return
        }
        runCatching {
            DYGBSDKHelper.setGameActivity(activity)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper setGameActivity NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper setGameActivity failed: ${it.message}")
            }
        }
    }

    /**
     * The timestamp is saved only after `DYGBSDKHelper.onGameActive()` returns normally. If that
     * call throws, nothing is stored, and a later successful init can report again.
     */
    private fun onGameActive() {
        if (!checkEnable() || !checkReportEnable() || !validateGameActiveReport()) {
            return
        }
        runCatching {
            DYGBSDKHelper.onGameActive()
            LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onGameActive failed: ${it.message}")
            }
        }
    }

    /**
     * Returns true only if nothing has been reported yet and the game launched under an hour ago.
     */
    private fun validateGameActiveReport(): Boolean {
        // 已上报过则不再上报
        if (LocalCacheManager.getGameBusinessLastActiveTs() > 0) {
            return false
        }
        // If the stored launch time can't be converted to a number, it falls back to 0. The
        // elapsed time then equals the whole current epoch in milliseconds, far past an hour, so
        // the report is refused. With a launch 30 minutes ago, the elapsed 1,800,000 ms is under
        // 3,600,000, so reporting is allowed.
        val launchTs = runCatching { LocalCacheManager.getGameLaunchTime().toLong() }.getOrDefault(0L)
        // 距游戏启动不足1小时才允许上报
        if (System.currentTimeMillis() - launchTs < 60 * 60 * 1000L) {
            return true
        }
        return false
    }
}
