/*
 * Runs a login for one entry type and reports the resulting user or error through the optional
 * loginCallback. Email, and phone outside the CN region, go through a one-time-password task;
 * TapTap, Steam and Apple go through an auth task hosted in an AuthFragment, whose union token is
 * exchanged with the account API. Both paths then fetch the user info on the io scheduler and
 * handle the result on the main thread in shared success and error handlers. Success stores the
 * user, runs a refund check outside CN and then compliance startup before the callback fires;
 * errors are mapped by business code to dialogs or a failure.
 */
package com.xd.sdk.account.v2.model

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import android.app.Activity

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.ErrorHandler
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.v2.domain.LoginTaskFactory
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.otp.OtpLoginImpl
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.ui.AuthFragment
import com.xd.sdk.account.v2.ui.otp.EmailOtpType
import com.xd.sdk.account.v2.ui.otp.PhoneOtpType
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.XDGBHelper
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

import io.reactivex.Single

/**
 * loginCallback may be null; storing, logging and compliance steps still run, only the final
 * report is skipped.
 */
class LoginModel(private val loginCallback: Callback<XDGUser>? = null) {

    /**
     * Routing depends on region: PHONE in the CN region matches neither branch and ends in error
     * 62001, as do DEFAULT and any other type.
     */
    fun loginByType(activity: Activity?, loginType: LoginEntryType) {
        val loginTypeName = loginType.getName()
        when {
            LoginEntryType.EMAIL == loginType || (LoginEntryType.PHONE == loginType && !XDConfigManager.getInstance().isRegionTypeCN) -> {
                processOtpLogin(activity, loginType)
            }
            LoginEntryType.TAP_TAP == loginType || LoginEntryType.STEAM == loginType || LoginEntryType.APPLE == loginType -> {
                processAuthLogin(activity, loginType)
            }
            else -> {
                XDLogger.w("unsupported LoginType: $loginTypeName")
                onLoginFailed(activity, XDGError(62001, "unsupported LoginType: $loginTypeName"))
            }
        }
    }

    private fun processOtpLogin(aty: Activity?, loginType: LoginEntryType) {
        // Without an activity nothing starts and loginCallback is never invoked.
        if (null == aty) return
        // The token emitted by the OTP task is discarded by flatMap; only the user-info request
        // that follows decides success. subscribeOn(io) applies to the whole chain, including the
        // OTP task.
        getOtpLoginTask(loginType).process(aty)
                .flatMap { fetchUser(aty) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<XDGUser>() {
                    override fun onRequestSuccess(data: XDGUser) {
                        handleLoginSuccessResult(aty, data)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleLoginErrorResult(aty, networkError)
                    }
                })
    }

    private fun processAuthLogin(activity: Activity?, loginType: LoginEntryType) {
        // Wrapping the factory call turns an unsupported type or construction exception into error
        // 60001 instead of a crash.
        runCatching {
            LoginTaskFactory.createAuthTask(loginType)
        }.onSuccess { authTask ->
            if (null == activity) return
            // The safe calls mean a null fragment manager silently skips the authorization.
            activity.fragmentManager?.beginTransaction()?.apply {
                add(AuthFragment.newInstance(authTask) { result ->
                    // Exchange the third-party authorization for an XD login
                    result.onSuccess { unionToken ->
                        unionLogin(activity, unionToken)
                    }.onFailure { cause ->
                        onLoginFailed(activity, XDGError(60001, cause.message))
                    }
                }, "AuthFragment")
                // commitNowAllowingStateLoss (API 24+) adds the fragment synchronously; older
                // devices queue the commit. Both variants avoid throwing if state was already
                // saved.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    commitNowAllowingStateLoss()
                } else {
                    commitAllowingStateLoss()
                }
                // Logged right after the commit, before the user finishes authorizing.
                LoginLogger.getInstance().login2Authorize()
            }
        }.onFailure { cause ->
            onLoginFailed(activity, XDGError(60001, cause.message))
        }
    }

    private fun unionLogin(activity: Activity, unionToken: UnionToken) {
        // The loading indicator is shown when the exchange starts and dismissed later by
        // LoadingManager in the success or error path.
        AccountApiManager.unionLogin(unionToken)
                .doOnSubscribe { activity.showLoading() }
                .flatMap { fetchUser(activity) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<XDGUser>() {
                    override fun onRequestSuccess(data: XDGUser) {
                        handleLoginSuccessResult(activity, data)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleLoginErrorResult(activity, networkError)
                    }
                })
    }

    /**
     * Every success and error path after this request dismisses the loading indicator via
     * LoadingManager.
     */
    private fun fetchUser(activity: Activity?): Single<XDGUser> {
        return AccountApiManager.getUserInfo()
                .doOnSubscribe { activity.showLoading() }
    }

    /**
     * Only PHONE and EMAIL map to OTP tasks; loginByType never routes other types here. A throw
     * would occur synchronously in processOtpLogin, outside the Single.
     */
    private fun getOtpLoginTask(loginType: LoginEntryType): OtpTask<XDAccessToken> {
        return when (loginType) {
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Login)
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Login)
            else -> throw IllegalArgumentException("unsupported login type: ${loginType.getName()}")
        }
    }

    private fun handleLoginSuccessResult(activity: Activity, resultUser: XDGUser) {
        // The fetched user's token is replaced by the one currently held in GlobalUserStore.
        resultUser.accessToken = GlobalUserStore.getCurrentAccessToken()
        runCatching {
            // Any failure resolving the temporary login type is ignored, and DEFAULT leaves
            // loginType and its entry name as fetched.
            LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType)
        }.onSuccess {
            if(it!= LoginEntryType.DEFAULT){ //默认渠道不处理
                resultUser.loginType = it.type
                resultUser.loginTypeEntryName = it.getName()
            }
        }
        // The user is saved before the refund and compliance checks; a compliance failure later
        // clears it through GlobalUserStore.logout().
        GlobalUserStore.saveXDUser(resultUser)
        checkRefundStatusBeforeLoginSuccess(activity, resultUser)
    }

    private fun handleLoginErrorResult(activity: Activity, networkError: NetworkError) {
        // Dismissed first because each branch either shows a dialog or ends the login.
        LoadingManager.dismissLoading()

        when (networkError.bizCode) {
            // Cooling-off case: cancel fails the login; continuing re-fetches the user and
            // re-enters these handlers, so another 40311 would show the dialog again.
            40311 -> {
                ErrorHandler.handleCancellationCoolingOffPeriodError(activity, networkError, {
                    // 注销账号取消默认逻辑
                    this.onLoginFailed(activity, networkError.convert2XDGError())
                }, {
                    // 继续快速登录逻辑
                    fetchUser(activity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetworkObserver<XDGUser>() {
                                override fun onRequestSuccess(data: XDGUser) {
                                    handleLoginSuccessResult(activity, data)
                                }

                                override fun onRequestFailure(networkError: NetworkError) {
                                    handleLoginErrorResult(activity, networkError)
                                }
                            })
                })
            }
            40312 -> {
                // Same two outcomes as 40311, driven by the error data map from the response.
                ErrorHandler.handleUnrealNameError(activity, networkError.errorDataMap, {
                    // 防沉迷验证取消默认逻辑
                    this.onLoginFailed(activity, networkError.convert2XDGError())
                }, {
                    // 继续快速登录逻辑
                    fetchUser(activity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetworkObserver<XDGUser>() {
                                override fun onRequestSuccess(data: XDGUser) {
                                    handleLoginSuccessResult(activity, data)
                                }

                                override fun onRequestFailure(networkError: NetworkError) {
                                    handleLoginErrorResult(activity, networkError)
                                }
                            })
                })
            }
            40021, 40901, 40902 -> {
                // The first handler is empty; only the second one ends the login with a failure.
                ErrorHandler.handleAccountError(activity, networkError, {

                }) {
                    this.onLoginFailed(activity, networkError.convert2XDGError())
                }
            }
            else -> {
                // A plain HTTP 401 with any other business code becomes 62002, which onLoginFailed
                // treats as grounds for logout.
                if (401 == networkError.httpCode) {
                    val xdgError = XDGError(62002, "XD_TOKEN_EXPIRED")
                    onLoginFailed(activity, xdgError)
                } else {
                    onLoginFailed(activity, networkError.convert2XDGError())
                }
            }
        }
    }

    private fun checkRefundStatusBeforeLoginSuccess(activity: Activity, xdgUser: XDGUser) {
        // Outside CN the payment service is looked up by name; its Boolean result and error are
        // ignored, so login always proceeds once it calls back.
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            onLoginSuccess(activity, xdgUser)
        } else {
            try {
                IscServiceManager.getService("XDPaymentGlobal").getMethod("checkRefundStatusWithUI")
                        .call<Unit>(activity, object : Callback<Boolean> {
                            override fun onCallback(result: Boolean?, xdgError: XDGError?) {
                                onLoginSuccess(activity, xdgUser)
                            }

                        })
            } catch (e: Exception) {
                // Any exception from the service lookup or the call is logged and login proceeds.
                XDLogger.e("checkRefundStatusBeforeLoginSuccess failed: ${e.message}")
                onLoginSuccess(activity, xdgUser)
            }
        }
    }

    /**
     * Side effects run first (upload check, logging, ads, agreement, token refresh); the callback
     * waits for compliance startup.
     */
    private fun onLoginSuccess(activity: Activity, resultUser: XDGUser) {
        LoadingManager.dismissLoading()

        checkIncompleteTransaction4Upload()
        LoginLogger.getInstance().loginSuccess()
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(resultUser.id, resultUser.loginTypeEntryName)
        // Agreement upload and the onLogin hook need a user id and are skipped when it is null.
        resultUser.id?.also { userId ->
            AgreementManager.instance.uploadAgreementConfirm(userId)
            XDGBHelper.getInstance().onLogin(userId)
        }
        ADsSdkHelper.checkNeedReportEvents()
        // 触发一次token刷新
        refreshTokenInBackground()

        // 合规检测
        TapComplianceHelper.startup(activity, resultUser.id
                ?: "") { result: Result<Boolean> ->
            result.onSuccess {
                // The tracker user id and the login flag are set only after compliance succeeds,
                // just before reporting the user.
                EventTrackerManager.setUserId(resultUser.id ?: "")
                UserManager.getInstance().setUserLogin(true)

                loginCallback?.onCallback(resultUser, null)
            }

            // On compliance failure the stored token and the TapTap-side token are both cleared,
            // so no half-logged-in state remains, and 60001 is reported.
            result.exceptionOrNull()?.also { e ->
                // 登出清除Token
                GlobalUserStore.logout()

                // 清除tt user
                TDSXDGAuthorizationComponent.clearToken()

                loginCallback?.onCallback(null, XDGError(60001, "check compliance status failed: ${e.message}"))
            }
        }
    }

    private fun checkIncompleteTransaction4Upload() {
        // Same region gate as the refund check: only non-CN builds call the payment service.
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }
        try {
            IscServiceManager.getService("XDPaymentGlobal")
                .getMethod("checkIncompleteTransaction4Upload").call<Unit>()

            XDLogger.i("checkIncompleteTransaction4Upload call success")
        } catch (e: Exception) {
            XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
        }
    }

    private fun refreshTokenInBackground() {
        // Fire-and-forget: failures are swallowed and never affect the login result.
        AccountApiManager.refreshToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<Any>() {
                    // The refreshed token is stored by the API layer; nothing else to do here
                    override fun onRequestSuccess(data: Any) {
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                    }
                })
    }

    private fun onLoginFailed(activity: Activity?, xdgError: XDGError) {
        // Codes 40311, 40312 and 62002 (token expired) also log the user out via UserManager
        // before reporting.
        when (xdgError.code) {
            40311, 40312, 62002 -> {
                UserManager.logout(activity,xdgError.message)
            }
            else -> {
            }
        }

        // The detail debug message is logged when non-empty; a null or empty one falls back to the
        // error's message.
        LoginLogger.getInstance().loginFailed(xdgError.getDetailDebugMsg().let { msg ->
            return@let if (msg?.isNotEmpty() == true) msg else null
        } ?: xdgError.message)

        loginCallback?.onCallback(null, xdgError)
    }

}
