/*
 * Connects anti-addiction compliance results from TapSDKWrapper to the login flow. startup stores
 * a one-shot callback in loginProcessComplianceResult. registerCallback routes the wrapper's
 * callback into handleComplianceResult, the only caller of that private method.
 * handleComplianceResult turns each AntiAddictionCode into a success or a ThirdPartyAuthException
 * reason and hands it to sendLoginProcessComplianceResult, which invokes and clears the stored
 * callback and logs the outcome. When no login is pending, the switch-account and exit codes log
 * the user out instead. The region is checked in startup, exit and registerCallback, and
 * checkPaymentEnable also needs the anti-addiction and purchase-check flags.
 */
package com.xd.sdk.account.utils

import android.app.Activity
import android.app.FragmentManager
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.taptap.wrapper.AntiAddictionCode
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single

object TapComplianceHelper {

    /**
     * Non-null only from startup in the CN region until the first result is sent, so its nullness
     * tells handleComplianceResult whether a login is in progress.
     */
    private var loginProcessComplianceResult: ((Result<Boolean>) -> Unit)? = null

    /**
     * Every failure carries a short reason such as "age_limit" as the exception message, and
     * sendLoginProcessComplianceResult later logs that message with the code.
     */
    private fun handleComplianceResult(code: AntiAddictionCode, extras: Map<String, Any>?) {
        XDLogger.i("onComplianceResult code: $code, extra: $extras")
        when (code) {
            is AntiAddictionCode.LoginSuccess -> {
                // 通过合规检测
                sendLoginProcessComplianceResult(
                    Result.success(true),
                    code.code, extras
                )
            }

            is AntiAddictionCode.AgeLimit -> {
                // 未达到游戏适龄标准（不通过合规检测）
                // 可通过 getAntiConfig().getAgeLimitTitle() 获取标题
                // 可通过 getAntiConfig().getAgeLimitContent() 获取内容
                // 可通过 getAntiConfig().getAgeLimitConfirm() 获取自定义提示框确认按钮文案
                val config = XDConfigManager.getInstance().antiConfig
                // With no top activity or no fragment manager, this branch returns without a
                // dialog and without sending a result, so a pending login callback stays set.
                val topActivity = LifeUtil.getTopActivity() ?: return
                val fm: FragmentManager = topActivity.fragmentManager ?: return
                // Each config text falls back to the built-in default when it is empty, and
                // closing the dialog or pressing confirm reports the same age_limit failure.
                XDCommonDialog.newInstance(
                    title = config.ageLimitTitle.takeIf { it.isNotEmpty() } ?: "游戏健康提醒",
                    content = config.ageLimitContent.takeIf { it.isNotEmpty() }
                        ?: "您当前年龄<font color=\"#FF8156\"><b>未达到游戏适龄标准</b></font>。根据中国《未成年人网络保护条例》及相关法律法规，未达到游戏适龄标准的未成年人无法访问或体验对应游戏。",
                    contentTextSupportHtmlFormat = true,
                    rightButtonText = config.ageLimitConfirm.takeIf { it.isNotEmpty() } ?: "返回登录界面",
                    closeButtonClickFunc = {
                        sendLoginProcessComplianceResult(
                            Result.failure(
                                LoginException.ThirdPartyAuthException(
                                    "age_limit"
                                )
                            ), code.code, extras
                        )
                    },
                    rightButtonClickFunc = {
                        sendLoginProcessComplianceResult(
                            Result.failure(
                                LoginException.ThirdPartyAuthException(
                                    "age_limit"
                                )
                            ), code.code, extras
                        )
                        false
                    }
                )
                    .show(fm, "XDCommonDialog")
            }

            is AntiAddictionCode.SwitchAccount -> {
                // TapTap 用户切换帐号的回调
                if (this.loginProcessComplianceResult == null) {
                    // 游戏已经运行过程中，直接注销游戏账号
                    LifeUtil.getTopActivity()?.let { UserManager.logout(it, "SWITCH_ACCOUNT", true) }
                } else {
                    // 游戏处于登录过程中
                    sendLoginProcessComplianceResult(
                        Result.failure(
                            LoginException.ThirdPartyAuthException(
                                "switch_account"
                            )
                        ), code.code, extras
                    )
                }
            }

            is AntiAddictionCode.InvalidClientOrNetworkError -> {
                // Sent whether or not a login is pending; with none pending, only the log entry is
                // written.
                sendLoginProcessComplianceResult(
                    Result.failure(
                        LoginException.ThirdPartyAuthException(
                            "invalid_client_or_network_error"
                        )
                    ), code.code, extras
                )
            }

            is AntiAddictionCode.RealNameStop -> {
                // 未满足实名条件（不通过合规检测）
                sendLoginProcessComplianceResult(
                    Result.failure(
                        LoginException.ThirdPartyAuthException(
                            "real_name_stop"
                        )
                    ), code.code, extras
                )
            }

            is AntiAddictionCode.Exited -> {
                // 登录过程中回调失败，否则直接注销游戏账号
                if (this.loginProcessComplianceResult != null) {
                    // A pending login is failed with "exited"; otherwise the running session is
                    // ended through UserManager.logout.
                    sendLoginProcessComplianceResult(
                        Result.failure(
                            LoginException.ThirdPartyAuthException(
                                "exited"
                            )
                        ), code.code, extras
                    )
                } else {
                    LifeUtil.getTopActivity()?.let { UserManager.logout(it, "COMPLIANCE_EXIT", true) }
                }
            }

            // 时段限制、时长限制及未知结果（不通过合规检测）; after login they are only logged
            is AntiAddictionCode.PeriodRestrict, is AntiAddictionCode.DurationLimit, is AntiAddictionCode.Unknown -> {
                // The inner when picks the reason: PeriodRestrict gives "period_restrict",
                // DurationLimit gives "duration_limit", and Unknown falls to "unknown".
                sendLoginProcessComplianceResult(
                    Result.failure(
                        LoginException.ThirdPartyAuthException(
                            when (code) {
                                is AntiAddictionCode.PeriodRestrict -> "period_restrict"
                                is AntiAddictionCode.DurationLimit -> "duration_limit"
                                else -> "unknown"
                            }
                        )
                    ), code.code, extras
                )
            }
        }
    }

    /**
     * Delivers at most one result per startup, because the callback is cleared right after it is
     * invoked, and later calls only log. A success logs empty strings for the message and extras.
     * A failure logs the exception message, or "Unknown error" when that is null, plus the extras
     * as JSON, or null when there are no extras.
     */
    fun sendLoginProcessComplianceResult(
        result: Result<Boolean>,
        code: Int,
        extras: Map<String, Any>?,
    ) {
        this.loginProcessComplianceResult?.invoke(result)
        // After this, handleComplianceResult treats further codes as arriving outside a login.
        this.loginProcessComplianceResult = null
        result.onSuccess { success -> 
            LoginLogger.getInstance().loginAntiAddictionResult(code, "", "")
        }
        result.onFailure { error ->
            LoginLogger.getInstance().loginAntiAddictionResult(
                code,
                error.message ?: "Unknown error",
                extras?.let { GsonUtils.obj2Json(it) })
        }
    }

    /**
     * Emits true at once, without calling the wrapper, unless the region is CN and both
     * anti-config flags are on. Only then does TapSDKWrapper check the amount.
     */
    fun checkPaymentEnable(activity: Activity, amount: Int): Single<Boolean> {
        return if (XDConfigManager.getInstance().isRegionTypeCN && XDConfigManager.getInstance().antiConfig.enable && XDConfigManager.getInstance().antiConfig.purchaseCheck) {
            XDLogger.i("check payment enable, amount: $amount")
            TapSDKWrapper.checkPaymentLimit(activity, amount)
        } else Single.just(true)
    }


    fun exit() {
        // 只有配置为中国大陆才需要执行
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            TapSDKWrapper.exitAntiAddiction()
        }


    }

    /**
     * Until this runs in the CN region, no wrapper code reaches handleComplianceResult, so no
     * stored callback can be completed through it.
     */
    fun registerCallback() {
        // 只有配置为中国大陆才需要执行
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            TapSDKWrapper.registerAntiAddictionCallback { code, map ->
                handleComplianceResult(code, map)
            }
        }
    }

    /**
     * Outside the CN region, the callback gets success at once and nothing is stored. In the CN
     * region, startup is logged and the callback is stored so that handleComplianceResult can
     * complete it, and then the wrapper is started.
     */
    fun startup(activity: Activity, userId: String, complianceResult: (Result<Boolean>) -> Unit) {
        // 只有配置为中国大陆才需要执行
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            complianceResult.invoke(Result.success(true))
        } else {
            LoginLogger.getInstance().loginAntiAddictionStartup()
            this.loginProcessComplianceResult = complianceResult
            TapSDKWrapper.startAntiAddiction(activity, userId, complianceResult)
        }
    }

}
