/*
 * Drives one login attempt from the chosen entry type to the final callback. Email and phone go
 * through an OTP task, while TapTap, Apple and Steam go through an AuthFragment whose union token
 * is exchanged via AccountApiManager.unionLogin. Both paths then fetch the user info and meet in
 * handleLoginSuccessResult or handleLoginErrorResult. Success stores the user, waits for the
 * payment refund check, then runs post-login reporting and a background token refresh before
 * calling loginCallback; every failure goes through onLoginFailed, which may log out first.
 * Network work is subscribed on the io scheduler and observed on the Android main thread.
 */
package com.xd.intl.account.v2.model

import com.xd.intl.account.entity.TapSessionToken
import android.app.Activity
import android.os.Build
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.utils.UserManager
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection

/**
 * @param loginCallback 可以为空
 */
class LoginModel @JvmOverloads constructor(private val loginCallback: Callback<XDGUser>? = null) {



    /**
     * The OTP and auth paths stop early when activity is null; every other route ends in
     * onLoginSuccess or onLoginFailed.
     */
    fun loginByType(activity: Activity?, loginType: LoginEntryType) {
        when(loginType) {
            LoginEntryType.EMAIL,
            // 国内版本不支持手机号登录
            LoginEntryType.PHONE -> {
                // EMAIL and PHONE share this branch, so the type is tested again here. For
                // example, PHONE with a CN region config fails with 4098 before any OTP task is
                // built, while EMAIL always continues to processOtpLogin.
                if (loginType == LoginEntryType.PHONE
                    && XDConfigManager.getInstance().isRegionTypeCN) {
                    XDLogger.w("unsupported LoginType: ${loginType.getName()}")
                    onLoginFailed(activity, XDGError(4098,
                        "unsupported LoginType: ${loginType.getName()}"))
                    return
                }

                processOtpLogin(activity, loginType)
            }
            LoginEntryType.TAP_TAP,
            LoginEntryType.APPLE,
            LoginEntryType.STEAM -> {
                processAuthLogin(activity, loginType)
            }
            else -> {
                XDLogger.w("unsupported LoginType: ${loginType.getName()}")
                onLoginFailed(activity, XDGError(4098,
                    "unsupported LoginType: ${loginType.getName()}"))
            }
        }
    }

    /**
     * Only PHONE and EMAIL map to a task, and processOtpLogin is only reached from those two
     * branches of loginByType, so the throw is not hit from this class.
     */
    private fun getOtpLoginTask(type: LoginEntryType): OtpTask<XDAccessToken> {
        return when(type) {
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Login)
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Login)
            else -> throw IllegalArgumentException("unsupported login type: ${type.getName()}")
        }
    }

    /**
     * 独立于账号模块的接入方，如支付接入，登录成功后需调用，进行内部业务检查，处理
     */
    private fun checkIncompleteTransaction4Upload() {
        // 国内版本不进行该项校验
        if (XDConfigManager.getInstance().isRegionTypeCN) return

        // The payment service is looked up by name at runtime. An IscException from the lookup or
        // the call is only logged, so a successful login proceeds either way.
        try {
            val service = IscServiceManager.service("XDPayment")
            service.method("checkIncompleteTransaction4Upload").call()

            XDLogger.i("checkIncompleteTransaction4Upload call success")
        } catch (e: IscException) {
            XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
        }
    }

    /**
     * 若有反修失败的订单，显示界面提示用户
     */
    private fun checkRefundStatusBeforeLoginSuccess(activity: Activity, user: XDGUser) {
        // onLoginSuccess is reached from the callback once the refund check reports back, whatever
        // its value or error. If the service lookup or call throws IscException, it is reached
        // directly from the catch instead.
        try {
            val service = IscServiceManager.service("XDPayment")
            service.method("checkRefundStatusWithUI").call(object: Callback<Boolean> {
                override fun onCallback(value: Boolean?, error: XDGError?) {

                    // 无论checkRefundStatusWithUI处理结果如何，都应该继续登录流程
                    onLoginSuccess(activity, user)
                }
            })
        } catch (e: IscException) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess failed: ${e.message}")

            // 服务不可用时直接继续登录流程
            onLoginSuccess(activity, user)
        }
    }

    private fun processAuthLogin(activity: Activity?, type: LoginEntryType) {
        // Only exceptions from createAuthTask are caught here, for example an unsupported type;
        // they become onLoginFailed with code 4098 and the exception message.
        runCatching {
            LoginTaskFactory.createAuthTask(type)
        }.onSuccess { task ->
            if (activity == null) return@onSuccess
            // The fragment is hosted on the platform fragmentManager. If that manager is null,
            // nothing is added and login2Authorize is not logged.
            val transaction = activity.fragmentManager?.beginTransaction() ?: return@onSuccess
            transaction
                .add(AuthFragment.newInstance(task, object: AuthFragment.AuthCallback {
                    // An authorization failure is reported with 4098 and no server request is
                    // made.
                    override fun onAuthError(exception: LoginException) {

                        XDLogger.i("${type.getName()} Login Failed: ${exception.message}")

                        LoginLogger.getInstance().login2AuthorizeFailed(exception.message)
                        onLoginFailed(activity, XDGError(4098, exception.message))
                    }

                    override fun onAuthSuccess(unionToken: UnionToken) {

                        XDLogger.i("${type.getName()} Login Success")

                        LoginLogger.getInstance().login2AuthorizeSuccess()
                        // The token from the third-party authorization is exchanged through
                        // unionLogin, which then joins the shared user-fetch path.
                        unionLogin(activity, unionToken)
                    }

                }), "AuthFragment")
            // On API 24 and later the commit runs synchronously, so the AuthFragment is attached
            // before login2Authorize is logged; older versions only schedule it. Both variants
            // commit even after the activity state is saved instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNowAllowingStateLoss()
            } else {
                transaction.commitAllowingStateLoss()
            }
            LoginLogger.getInstance().login2Authorize()
        }.onFailure { e ->
            onLoginFailed(activity, XDGError(4098, e.message))
        }
    }

    private fun processOtpLogin(activity: Activity?, type: LoginEntryType) {
        if (activity == null) return
        // The OTP result itself is discarded: flatMap chains fetchUser, so the user info request
        // starts only after the OTP step succeeds. An error from the OTP step skips fetchUser and
        // goes straight to onRequestFailure.
        getOtpLoginTask(type)
            .process(activity)
            .flatMap {
                // 获取用户信息
                fetchUser(activity)
            }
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
     * 后台刷新access token
     */
    private fun refreshTokenInBackground() {
        // The result is never passed to loginCallback. A failure is only logged and leaves the
        // stored token unchanged.
        AccountApiManager.refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: NetworkObserver<RefreshToken>() {
                override fun onRequestSuccess(data: RefreshToken) {

                    XDLogger.i("refreshToken success")

                    // Storage is touched only when a token is present and flagged as updated. The
                    // cached current user is rewritten as well, so its accessToken matches the
                    // stored one.
                    data.token?.let { accessToken ->
                        // 保存最新的access token
                        if (data.isUpdated) {
                            GlobalUserStore.saveAccessToken(accessToken)

                            // 若已经保存xdgUser，更新其中的access token
                            GlobalUserStore.getCurrentXDUser()?.let { user ->
                                user.accessToken = accessToken
                                GlobalUserStore.saveXDUser(user)
                            }
                        }
                    }
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    XDLogger.e("refreshToken failed: ${networkError.message}")
                }
            })
    }

    /**
     * TAP,Apple,Steam等授权后使用union-login接口进行登录
     * 1. 获取用户信息
     * 2. 保存用户信息
     * 3. 返回XDGUser对象
     */
    private fun unionLogin(activity: Activity, token: UnionToken) {
        // The loading indicator is shown on subscription and again inside fetchUser. It is
        // dismissed by onLoginSuccess or handleLoginErrorResult.
        AccountApiManager.unionLogin(token)
            .doOnSubscribe {
                TDSToastManager.instance().showLoading(activity)
            }
            .flatMap {
                // 获取用户信息
                fetchUser(activity)
            }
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
     * 登录成功处理：
     * 1. 填充accesstoken
     * 2. 填充登录方式
     * 3. 保存xdgUser
     * 4. 反修逻辑判断
     */
    private fun handleLoginSuccessResult(activity: Activity, user: XDGUser) {
        // 填充accesstoken
        user.accessToken = GlobalUserStore.getCurrentAccessToken()
        // 填充登录方式
        runCatching {
            // CloudLogHelper.tempLoginType is resolved to an entry type. A lookup failure is
            // ignored, and DEFAULT leaves the login type fields as the server returned them.
            LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType)
        }.onSuccess { type ->
            if (type != LoginEntryType.DEFAULT) {
                user.loginType = type.type
                user.loginTypeEntryName = type.getName()
            }
        }
        // 保存XDGUser
        GlobalUserStore.saveXDUser(user)
        // 若有反修失败的订单，显示界面提示用户
        checkRefundStatusBeforeLoginSuccess(activity, user)
    }

    private fun handleLoginErrorResult(activity: Activity, e: NetworkError) {
        // Loading is dismissed first, because every branch below either ends this attempt or hands
        // control to ErrorHandler.
        TDSToastManager.instance().dismiss()

        when (e.bizCode) {
            // ErrorHandler gets an empty first action and a second one that fails the login with
            // the converted server error.
            40021, 40901, 40902 -> {
                // 40021（账号冻结), 40901（账号被封禁），40902（账号已注销）;
                ErrorHandler.handleAccountError(
                    activity, e, {}, { onLoginFailed(activity, e.convert2XDGError()) })
            }
            // ErrorHandler receives two actions. The first fails the login, and onLoginFailed logs
            // out when the resulting code is 40311. The second retries only the user fetch and
            // re-enters the success or error handler, so a repeated 40311 comes back here.
            40311 -> {
                // 冷静期内注销
                ErrorHandler.handleCancellationCoolingOffPeriodError(activity, e, {
                    onLoginFailed(activity, e.convert2XDGError())
                }, {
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
            // This uses the same two-action shape as 40311, but only errorDataMap is handed over;
            // the retry again refetches just the user.
            40312 -> {
                // 未实名
                ErrorHandler.handleUnrealNameError(activity, e.errorDataMap, {
                    onLoginFailed(activity, e.convert2XDGError())
                }, {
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
            else -> {
                // An HTTP 401 outside the listed business codes becomes 4101 with
                // XD_TOKEN_EXPIRED, which makes onLoginFailed log the user out. For example,
                // httpCode 401 with bizCode 0 takes this path.
                if (HttpURLConnection.HTTP_UNAUTHORIZED == e.httpCode) {
                    onLoginFailed(activity, XDGError(4101,
                        "XD_TOKEN_EXPIRED"))
                } else {
                    onLoginFailed(activity, e.convert2XDGError())
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private fun fetchUser(activity: Activity): Single<XDGUser> {
        // The Single is cold: nothing is requested until subscription, and the loading indicator
        // is shown at that point. The user info response goes to mapToXDGUser together with the
        // stored Tap session token, producing the XDGUser that both login paths deliver.
        return AccountApiManager.getUserInfo()
            .doOnSubscribe { TDSToastManager.instance().showLoading(activity) }
            .flatMap {
                AccountApiManager.getTapSessionToken().mapToXDGUser(it)
            }
    }

    private fun onLoginFailed(activity: Activity?, e: XDGError) {
        // 部分错误码，按照规则需重置用户信息
        //   冷静期内注销  未实名  token过期
        when (e.code) {
            // Only these three codes clear the local user, with "unknown error" used when the
            // message is null. Other failures keep any stored user.
            40311, 40312, 4101 -> UserManager.logout(activity, e.message ?: "unknown error")
        }

        if (TapSDKHelper.hasTDSUserClz()) {
            // The logged reason prefers a non-empty detailDebugMsg; a null or empty one falls back
            // to message.
            LoginLogger.getInstance().loginFailed(e.detailDebugMsg?.takeIf { it.isNotEmpty() } ?: e.message)
        }

        // A failure always reports a null user with the error. When no callback was given, the
        // result is dropped.
        loginCallback?.onCallback(null, e)
    }

    private fun onLoginSuccess(activity: Activity, user: XDGUser) {
        // This runs after the user is saved and the refund check has returned. All side effects
        // run before loginCallback, and the token refresh is only started, so the callback does
        // not wait for it.
        TDSToastManager.instance().dismiss()

        // 登录成功后校验未完成的交易
        checkIncompleteTransaction4Upload()
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(user.id, user.loginTypeEntryName)
        // Agreement confirmation is uploaded only when the user has an id.
        user.id?.let { AgreementManager.getInstance().uploadAgreementConfirm(it) }
        ADsSdkHelper.checkNeedReportEvents()

        if (TapSDKHelper.hasTDSUserClz()) LoginLogger.getInstance().loginSuccess()
        // 后台刷新 access token
        refreshTokenInBackground()

        // The login flag is set just before the callback, so the caller already sees the user as
        // logged in.
        UserManager.getInstance().setUserLogin(true)
        loginCallback?.onCallback(user, null)
    }
}

/*
 * Turns a session-token request into the already-known user, so callers always receive xdgUser
 * while TDS user creation happens as a side step.
 */
// Creates the TDS user from the session token when it doesn't match xdgUser; emits xdgUser either way
fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    // This check runs once, when the extension is called, not at subscription; when it is false
    // the token Single is dropped and never subscribed.
    return if (TapSDKHelper.hasTDSUserClz() && !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)) {
        flatMap { tapTokenInfo ->
            TapSDKHelper.createTDSUserWithSessionToken(tapTokenInfo.sessionToken, xdgUser.id)
            Single.just(xdgUser)
        }.onErrorResumeNext { throwable ->
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${throwable.message}")
            // Failures from the token source are swallowed here too, not only those from user
            // creation, so this branch never emits an error.
            Single.just(xdgUser)
        }
    } else Single.just(xdgUser)
}
