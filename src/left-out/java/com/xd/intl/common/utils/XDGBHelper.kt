/*
 * Gates every call into DYGBSDKHelper behind configuration flags and keeps its failures away from
 * callers. Each public method first checks enableDouYinCPS from XDConfigManager. The reporting
 * calls (onLogin, onRegister and the activation report) also require enableDouYinCPSReport. Every
 * call runs inside runCatching. A NoClassDefFoundError, which occurs when the helper's classes are
 * not available at runtime, is logged only when debug logging is on, and any other failure is
 * logged as a warning. A successful init triggers a once-only activation report, whose timestamp
 * is persisted through LocalCacheManager.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

/**
 * Helper proxy class for [com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper]
 *
 * It wraps the distribution enable check logic and provide convenient API.
 */
internal class XDGBHelper private constructor() {
    companion object {
        /**
         * Created once, on first access; the synchronized lazy ensures a single instance even if
         * several threads reach it at the same time.
         */
        val instance: XDGBHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDGBHelper()
        }
    }

    /**
     * Reads the flag on every call, so a config loaded later takes effect. A missing config counts
     * as disabled and logs an info line each time a gated method is skipped.
     */
    private fun checkEnable(): Boolean {
        val isEnabled = XDConfigManager.getInstance().xdConfig?.enableDouYinCPS ?: false
        if (!isEnabled) {
            XDLogger.i("GBWrapper is not enabled")
        }
        return isEnabled
    }

    private fun checkReportEnable(): Boolean {
        val isEnabled = XDConfigManager.getInstance().xdConfig?.enableDouYinCPSReport ?: false
        if (!isEnabled) {
            XDLogger.i("GBWrapper report is not enabled")
        }
        return isEnabled
    }

    private fun onGameActive() {
        // The && short-circuits, so the cached timestamps are only read when both flags are on.
        if (!(checkEnable() && checkReportEnable() && validateGameActiveReport())) return
        runCatching {
            // The timestamp is saved only if onGameActive returns normally. If it throws, nothing
            // is stored, and a later successful init can try again.
            DYGBSDKHelper.onGameActive()
            LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
            return@runCatching
        }.onFailure { t ->
            when (t) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${t.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onGameActive failed: ${t.message}")
                }
            }
        }
    }

    /**
     * 限制上报，业务激活只上报一次，且只在启动后一小时内上报。
     */
    private fun validateGameActiveReport(): Boolean {
        // Any stored positive timestamp means activation was already reported, so the report is
        // not sent a second time.
        val businessLastActive = LocalCacheManager.getGameBusinessLastActiveTs()
        if (businessLastActive > 0) return false

        // An unreadable launch time falls back to 0, which makes the elapsed time the whole epoch
        // time and the check false. For example, with a launch at T, a check at T + 1,800,000 ms
        // gives 1,800,000 < 3,600,000, so the report proceeds; at T + 4,000,000 ms it does not.
        val lastLaunchTs = runCatching { LocalCacheManager.getGameLaunchTime().toLong() }.getOrElse { 0L }
        return System.currentTimeMillis() - lastLaunchTs < 3600_000
    }

    fun init(activity: Activity, appId: String?) {
        if (!checkEnable()) return
        runCatching {
            DYGBSDKHelper.init(activity, appId, object : IInitResultCallback {
                override fun onResult(result: Result<Boolean>) {
                    if (result.isSuccess) {
                        XDLogger.i("GBWrapper init success")
                        // This is the only path to onGameActive, so activation is reported only
                        // after the SDK signals a successful init.
                        onGameActive()
                    }
                    // Failed results are logged here. Exceptions thrown synchronously by init
                    // itself are caught by the outer runCatching instead.
                    result.exceptionOrNull()?.let {
                        XDLogger.w("GBWrapper init failed: ${it.message}")
                    }
                }
            })
        }.onFailure { t ->
            when (t) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper init NoClassDefFoundError: ${t.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper init failed: ${t.message}")
                }
            }
        }
    }

    /**
     * Like init and setGameActivity, this needs only the main flag and not the report flag.
     */
    fun onCreate(applicationContext: Context) {
        if (!checkEnable()) return
        runCatching {
            DYGBSDKHelper.onCreate(applicationContext)
        }.onFailure { t ->
            when (t) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onCreate NoClassDefFoundError: ${t.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onCreate failed: ${t.message}")
                }
            }
        }
    }

    /**
     * Login and register are forwarded whenever both flags are on. Unlike activation, they have no
     * once-only limit, so every call is reported.
     */
    fun onLogin(xdId: String) {
        if (!(checkEnable() && checkReportEnable())) return
        runCatching {
            DYGBSDKHelper.onLogin(xdId)
        }.onFailure { t ->
            when (t) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onLogin NoClassDefFoundError: ${t.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onLogin failed: ${t.message}")
                }
            }
        }
    }

    fun onRegister(xdId: String) {
        if (!(checkEnable() && checkReportEnable())) return
        runCatching {
            DYGBSDKHelper.onRegister(xdId)
        }.onFailure { t ->
            when (t) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onRegister NoClassDefFoundError: ${t.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onRegister failed: ${t.message}")
                }
            }
        }
    }

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) return
        runCatching {
            DYGBSDKHelper.setGameActivity(
                activity
            )
        }.onFailure { t ->
            when (t) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper setGameActivity NoClassDefFoundError: ${t.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper setGameActivity failed: ${t.message}")
                }
            }
        }
    }
}
