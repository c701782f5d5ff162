/*
 * Runs account binding for the logged-in user. bindByType checks the requested entry type, network
 * and login state, then routes to one of two flows: an OTP dialog for email or phone, or a
 * third-party authorization fragment followed by a server unionBind call. Both flows end in
 * handleBindResultSuccess or handleBindResultFailed, which map outcomes to XDGError codes and
 * report once through the optional callback. A confirmed bind adds the type's name to the current
 * user's saved list of bound accounts. Failures found before any flow starts are also reported
 * through the callback instead of being thrown.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import android.os.Build
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * 綁帳業務邏輯
 *
 * @param callback [XDGBindResultCallback]
 */
internal class BindModel(
    private val callback: XDGBindResultCallback? = null
) {

    /**
     * 獲取 OTP 綁帳任務
     *
     * @param type [LoginEntryType]
     * @return [OtpTask]
     */
    private fun getOtpBindTask(type: LoginEntryType): OtpTask<BindStatusBean> = when (type) {
        // Any type other than EMAIL or PHONE throws; bindByType only routes those two here.
        LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Binding)
        LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Binding)
        else -> throw IllegalArgumentException("Invalid Otp bind type.")
    }

    /**
     * 處理綁帳失敗邏輯
     *
     * @param e [Throwable]
     */
    private fun handleBindResultFailed(e: Throwable) {
        val appContext = LifeUtil.getApp()
        // Branch order matters: a cancellation is reported as 4099 even when offline, and
        // connectivity is checked before the error type, so an offline NetworkError yields 4100
        // instead of its own converted error.
        when {
            e is LoginException.CancelException -> onBindFailed(
                XDGError(
                    4099,
                    Res.getStringValue(appContext, "tds_cancel_bind")
                )
            )

            !NetworkUtils.isNetworkAvailable(appContext) -> onBindFailed(
                XDGError(
                    4100,
                    Res.getStringValue(appContext, "tds_network_error_safe_retry")
                )
            )

            // A NetworkError keeps its own converted error; any other throwable becomes 4098 with
            // the throwable's message, which may be null.
            e is NetworkError -> onBindFailed(e.convert2XDGError())
            else -> onBindFailed(
                XDGError(
                    4098,
                    e.message
                )
            )
        }
    }

    /**
     * 處理綁帳成功邏輯
     *
     * @param type [LoginEntryType]
     * @param bean  [BindStatusBean]
     */
    private fun handleBindResultSuccess(type: LoginEntryType, bean: BindStatusBean) {
        // The server can answer without error yet report isStatus false; that case counts as a
        // failure, and local user info is updated only when it is true.
        if (bean.isStatus) {
            updateUserInfo(type)
            onBindSuccess()
        } else {
            // Type -100 gives an empty name; otherwise the name of the entry matching type.type is
            // used, or empty if none matches, and it fills the message format.
            val bindTypeName =
                if (-100 == type.type) "" else LoginEntriesHelper.getLoginEntryTypeByType(type.type)?.getName().orEmpty()
            onBindFailed(
                XDGError(
                    4098,
                    Res.getStringValue(LifeUtil.getApp(), "tds_bind_error_reason_format", bindTypeName)
                )
            )
        }
    }

    /**
     * 綁帳失敗回調
     *
     * @param e [XDGError]
     */
    private fun onBindFailed(e: XDGError) {
        XDLogger.e("onBindFailed: ${e.message}")
        // With no callback set, failures are only logged and success is silent.
        callback?.onBindResult(false, e)
    }

    /** 綁帳成功回調 */
    private fun onBindSuccess() {
        callback?.onBindResult(true, null)
    }

    /**
     * 處理第三方授權綁帳邏輯
     *
     * @param activity [Activity]
     * @param type [LoginEntryType]
     */
    private fun processAuthBind(activity: Activity?, type: LoginEntryType) {
        // If createAuthTask throws, the bind fails with 4098 and the exception's message, and no
        // fragment is added.
        runCatching {
            LoginTaskFactory.createAuthTask(type)
        }.onSuccess { task ->
            activity?.fragmentManager?.beginTransaction()?.apply {
                add(
                    AuthFragment.newInstance(
                        task,
                        callback = object : AuthFragment.AuthCallback {
                            override fun onAuthError(exception: LoginException) {
                                handleBindResultFailed(exception)
                            }

                            // Authorization only yields a token; the bind itself happens in
                            // unionBind, and its result decides success or failure.
                            override fun onAuthSuccess(unionToken: UnionToken) {
                                XDLogger.i("${type.getName()} Bind Success")
                                unionBind(activity, unionToken, type)
                            }
                        }
                    ),
                    "AuthFragment"
                )

                // commitNowAllowingStateLoss exists only from API 24, so older versions fall back
                // to an asynchronous commit; both tolerate an already saved state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    commitNowAllowingStateLoss()
                } else {
                    commitAllowingStateLoss()
                }

                LoginLogger.getInstance().login2Authorize()
            }
        }.onFailure { e ->
            onBindFailed(XDGError(4098, e.message))
        }
    }

    /**
     * 處理 Otp 登入綁帳邏輯
     *
     * @param activity [Activity]
     * @param bindType [LoginEntryType]
     */
    private fun processOtpBind(activity: Activity?, bindType: LoginEntryType) {
        // A null activity makes this a no-op that never calls the callback.
        activity?.let {
            // The OTP Single is subscribed on the io scheduler and observed on the main thread, so
            // the result handlers run on the main thread.
            getOtpBindTask(bindType)
                .process(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BindStatusBean> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(e: Throwable) {
                        handleBindResultFailed(e)
                    }

                    override fun onSuccess(t: BindStatusBean) {
                        handleBindResultSuccess(bindType, t)
                    }
                })
        }
    }

    /**
     * 統一綁定第三方帳號
     *
     * @param activity [Activity]
     * @param token [UnionToken]
     * @param bindType [LoginEntryType]
     */
    private fun unionBind(activity: Activity?, token: UnionToken, bindType: LoginEntryType) {
        // A loading toast is shown on subscribe and dismissed in doFinally, so it closes on
        // success, error or disposal; results are handled on the main thread.
        AccountApiManager.unionBind(token)
            .doOnSubscribe { TDSToastManager.instance().showLoading(activity) }
            .doFinally { TDSToastManager.instance().dismiss() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    handleBindResultFailed(networkError)
                }

                override fun onRequestSuccess(data: BindStatusBean) {
                    handleBindResultSuccess(bindType, data)
                }
            })
    }

    /**
     * 更新 app 內部的使用者資訊
     *
     * @param type [LoginEntryType]
     */
    private fun updateUserInfo(type: LoginEntryType) {
        // Does nothing when no user is logged in, or when the user's bound account list is null or
        // empty.
        GlobalUserStore.getCurrentXDUser()?.let { userEntity ->
            userEntity.boundAccounts?.ifEmpty { null }?.let { boundAccounts ->
                val bindType = if (-100 == type.type) {
                    ""
                } else {
                    LoginEntriesHelper.getLoginEntryTypeByType(type.type)?.getName().orEmpty()
                }

                // A name that is already in the list is not added again.
                if (boundAccounts.any { it == bindType.lowercase(Locale.US) }) return

                // An empty name, from type -100 or an unmatched type, is never stored; any other
                // name is lowercased with Locale.US, then the list is written back and the user
                // saved.
                if (bindType.isNotEmpty()) {
                    boundAccounts.add(bindType.lowercase(Locale.US))
                    userEntity.boundAccounts = boundAccounts
                    GlobalUserStore.saveXDUser(userEntity)
                }
            }
        }
    }

    /**
     * Validate bind type
     */
    private fun validateBindType(type: LoginEntryType): Boolean {
        // DEFAULT and GUEST are rejected with code 9999 through the callback; every other type
        // passes on to the status check.
        return when (type) {
            LoginEntryType.DEFAULT -> {
                onBindFailed(XDGError(9999, "can't bind Default type."))
                false
            }
            LoginEntryType.GUEST -> {
                onBindFailed(XDGError(9999, "Guest is not supported to bind."))
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * validate status
     */
    private fun validateStatus(activity: Activity?): Boolean {
        return when {
            // Network is checked before login, so a caller who is both offline and logged out gets
            // 4100, not the login error.
            !NetworkUtils.isNetworkAvailable(activity) -> {
                onBindFailed(
                    XDGError(
                        4100,
                        Res.getStringValue(activity, "tds_network_error_safe_retry")
                    )
                )
                false
            }
            GlobalUserStore.getCurrentXDUser() == null -> {
                onBindFailed(XDGError(4098, "Please Login First."))
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * 根据綁帳類型進行綁帳業務邏輯
     *
     * @param activity [Activity]
     * @param bindType [LoginEntryType]
     */
    fun bindByType(activity: Activity?, bindType: LoginEntryType) {
        // The type is validated before the status, so a DEFAULT or GUEST request fails with 9999
        // even when offline.
        if (!validateBindType(bindType)) {
            return
        }

        if (!validateStatus(activity)) {
            return
        }

        when (bindType) {
            LoginEntryType.EMAIL,
            LoginEntryType.PHONE.takeIf { !XDConfigManager.getInstance().isRegionTypeCN } -> {
                processOtpBind(activity, bindType)
            }

            // Only these three types use third-party authorization; any other type is reported as
            // unsupported with 4098.
            LoginEntryType.TAP_TAP,
            LoginEntryType.STEAM,
            LoginEntryType.APPLE -> {
                processAuthBind(activity, bindType)
            }

            else -> {
                XDLogger.w("Unsupported bind type: ${bindType.getName()}")
                onBindFailed(
                    XDGError(
                        4098,
                        "Unsupported bind type: ${bindType.getName()}"
                    )
                )
            }
        }
    }

}
