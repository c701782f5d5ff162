/*
 * Runs the account-binding flow for the signed-in user and reports the outcome through the
 * optional XDGBindResultCallback. bindByType first rejects DEFAULT and GUEST, then checks for a
 * network and a current user. It routes email, and phone outside the CN region, to a passcode
 * dialog task. TapTap, Steam and Apple go to an AuthFragment, whose token unionBind sends to the
 * server. Both paths end in handleBindResultSuccess, which records the new entry in the stored
 * user when the status is true, or in handleBindResultFailed, which maps the throwable to an
 * XDGError code.
 */
package com.xd.sdk.account.v2.model

import android.app.Activity
import android.os.Build
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.domain.LoginTaskFactory
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.otp.OtpLoginImpl
import com.xd.sdk.account.v2.ui.AuthFragment
import com.xd.sdk.account.v2.ui.otp.EmailOtpType
import com.xd.sdk.account.v2.ui.otp.PhoneOtpType
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.XDGBindResultCallback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

internal class BindModel(private val callback: XDGBindResultCallback? = null) {
    /**
     * Only EMAIL and PHONE have a passcode task, and any other type throws
     * IllegalArgumentException. bindByType calls processOtpBind only for those two types.
     */
    private fun getOtpBindTask(bindType: LoginEntryType): OtpTask<BindStatusBean> {
        return when (bindType) {
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Binding)
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Binding)
            else -> throw IllegalArgumentException("Invalid Otp bind type.")
        }
    }

    /**
     * Maps a failure to one XDGError in priority order. A CancelException gives 60010 with the
     * cancel text. Otherwise no network gives 60040, a NetworkError keeps its own converted error,
     * and anything else gives 60001 with the throwable's message, which may be null.
     */
    private fun handleBindResultFailed(throwable: Throwable) {
        val application = LifeUtil.getApp()

        when (throwable) {
            is LoginException.CancelException -> {
                onBindFailed(
                    XDGError(
                        60010,
                        Res.getStringValue(application, "tds_cancel_bind")
                    )
                )
            }

            else -> {
                // Connectivity is checked before the throwable's type. So a NetworkError raised
                // while offline is reported as 60040, not by its own conversion.
                if (!NetworkUtils.isNetworkAvailable(application)) {
                    onBindFailed(
                        XDGError(
                            60040,
                            Res.getStringValue(application, "tds_network_error_safe_retry")
                        )
                    )
                } else {
                    if (throwable is NetworkError) {
                        onBindFailed(throwable.convert2XDGError())
                    } else {
                        onBindFailed(
                            XDGError(
                                60001,
                                throwable.message
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * A response counts as a bind only when isStatus is true. The local user is updated before the
     * callback fires, so callers already see the new entry. A false status reports 60001, with the
     * message formatted around the entry's name.
     */
    private fun handleBindResultSuccess(bindType: LoginEntryType, bindStatusBean: BindStatusBean) {
        if (bindStatusBean.isStatus) {
            updateUserInfo(bindType)
            onBindSuccess()
        } else {
            // The entry name stays empty for type -100
            val entryName = if (bindType.type != -100) {
                // The name comes from LoginEntriesHelper's lookup by numeric type and falls back
                // to an empty string when the lookup returns null.
                LoginEntriesHelper.getLoginEntryTypeByType(bindType.type)?.getName() ?: ""
            } else {
                ""
            }
            onBindFailed(
                XDGError(
                    60001,
                    Res.getStringValue(
                        LifeUtil.getApp(),
                        "tds_bind_error_reason_format",
                        entryName
                    )
                )
            )
        }
    }

    /**
     * Every failure is logged here. With a null callback, logging is the only outcome.
     */
    private fun onBindFailed(xdgError: XDGError) {
        XDLogger.e("onBindFailed: ${xdgError.message}")
        callback?.onBindResult(false, xdgError)
    }

    private fun onBindSuccess() {
        callback?.onBindResult(true, null)
    }


    /**
     * Creating the auth task may throw for a type the factory does not handle. runCatching turns
     * that into a 60001 error with the exception's message, so it does not escape.
     */
    private fun processAuthBind(activity: Activity?, bindType: LoginEntryType) {
        runCatching {
            LoginTaskFactory.createAuthTask(bindType)
        }.onSuccess {
            // The fragment is added only when an activity, its platform fragment manager and a
            // transaction are all present.
            activity?.fragmentManager?.let { manager ->
                manager.beginTransaction()?.let { transaction ->
                    val authFragment = AuthFragment.newInstance(it) { result ->
                        result.onSuccess { unionToken ->
                            unionBind(activity, unionToken, bindType)
                        }.onFailure { error ->
                            handleBindResultFailed(error)
                        }
                    }
                    // Added with a tag and no container view, so the fragment is not placed in the
                    // layout.
                    transaction.add(authFragment, "AuthFragment")

                    // commitNowAllowingStateLoss exists only from API 24 (N) and runs the
                    // transaction synchronously; older versions use the asynchronous commit. Both
                    // allow state loss, so committing after the activity saved its state does not
                    // throw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        transaction.commitNowAllowingStateLoss()
                    } else {
                        transaction.commitAllowingStateLoss()
                    }
                    // The authorize step is logged once the fragment transaction has been
                    // committed.
                    LoginLogger.getInstance().login2Authorize()
                }
            }
        }.onFailure {
            onBindFailed(
                XDGError(
                    60001,
                    it.message
                )
            )
        }
    }

    /**
     * The passcode task runs only when there is an activity, because the dialog needs one to show
     * on.
     */
    private fun processOtpBind(activity: Activity?, bindType: LoginEntryType) {
        activity?.let {
            getOtpBindTask(bindType)
                .process(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BindStatusBean> {
                    override fun onSuccess(t: BindStatusBean) {
                        handleBindResultSuccess(bindType, t)
                    }

                    override fun onError(e: Throwable) {
                        handleBindResultFailed(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }
    }


    /**
     * Sends the token from AuthFragment to the server bind. A loading indicator is shown on
     * subscription and dismissed in doFinally, which runs after success, error or disposal.
     */
    internal fun unionBind(activity: Activity, unionToken: UnionToken, bindType: LoginEntryType) {
        AccountApiManager.unionBind(unionToken)
            .doOnSubscribe { showLoading(activity) }
            .doFinally { LoadingManager.dismissLoading() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                // NetworkObserver splits the response into success data and a NetworkError.
                // handleBindResultFailed converts the NetworkError with convert2XDGError when the
                // network is up.
                override fun onRequestSuccess(data: BindStatusBean) {
                    handleBindResultSuccess(bindType, data)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleBindResultFailed(networkError)
                }
            })
    }

    /**
     * Appends the bound entry's lowercased name to the current user's boundAccounts and saves the
     * user. Nothing changes in any of these cases: there is no current user, boundAccounts is null
     * or empty, the name is empty, or the name is already listed.
     */
    private fun updateUserInfo(bindType: LoginEntryType) {
        GlobalUserStore.getCurrentXDUser()?.apply {
            boundAccounts?.takeIf { it.isNotEmpty() }?.let { list ->
                list.run {
                    val bindName = if (bindType.type != -100) {
                        LoginEntriesHelper.getLoginEntryTypeByType(bindType.type)?.getName() ?: ""
                    } else {
                        ""
                    }
                    // This return leaves updateUserInfo itself, because apply, let and run are
                    // inline. The check compares the lowercased name, as the entries are stored.
                    if (any { it == bindName.lowercase(Locale.US) }) {
                        return
                    }
                    if (bindName.isNotEmpty()) {
                        add(bindName.lowercase(Locale.US))
                        boundAccounts = list
                        // this@apply names the user object, because inside run the receiver is the
                        // list.
                        GlobalUserStore.saveXDUser(this@apply)
                    }
                }
            }
        }

    }

    /**
     * DEFAULT and GUEST are refused with 62001 before any network or login check runs.
     */
    private fun validateBindType(bindType: LoginEntryType): Boolean {
        if (bindType == LoginEntryType.DEFAULT) {
            onBindFailed(
                XDGError(
                    62001,
                    "can't bind Default type."
                )
            )
            return false
        }
        if (bindType == LoginEntryType.GUEST) {
            onBindFailed(
                XDGError(
                    62001,
                    "Guest is not supported to bind."
                )
            )
            return false
        }
        return true
    }

    /**
     * The network check comes first (60040), then the signed-in user check (60003). Each check
     * reports through onBindFailed and stops at its first failure.
     */
    private fun validateStatus(activity: Activity?): Boolean {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            onBindFailed(
                XDGError(
                    60040,
                    Res.getStringValue(activity, "tds_network_error_safe_retry")
                )
            )
            return false
        }
        if (GlobalUserStore.getCurrentXDUser() == null) {
            onBindFailed(
                XDGError(
                    60003,
                    "Please Login First."
                )
            )
            return false
        }
        return true
    }

    fun bindByType(activity: Activity?, bindType: LoginEntryType) {
        // validateStatus runs only when the type is valid, so a rejected call reports a single
        // error.
        if (!validateBindType(bindType) || !validateStatus(activity)) {
            return
        }
        when (bindType) {
            LoginEntryType.EMAIL -> {
                processOtpBind(activity, bindType)
            }

            LoginEntryType.PHONE -> {
                // Phone binding is offered only when the configured region is not CN. In CN, phone
                // gets the unsupported-type error 62001.
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    processOtpBind(activity, bindType)
                    return
                }
                XDLogger.w("Unsupported bind type: ${bindType.getName()}")
                onBindFailed(
                    XDGError(
                        62001,
                        "Unsupported bind type: ${bindType.getName()}"
                    )
                )
            }

            // Third-party types go through an authorization fragment first, then through the
            // server bind in unionBind.
            LoginEntryType.TAP_TAP, LoginEntryType.STEAM, LoginEntryType.APPLE -> {
                processAuthBind(activity, bindType)
                return
            }

            else -> {
                // Any type not listed above, such as those without a bind flow, is rejected with
                // 62001.
                XDLogger.w("Unsupported bind type: ${bindType.getName()}")
                onBindFailed(
                    XDGError(
                        62001,
                        "Unsupported bind type: ${bindType.getName()}"
                    )
                )
                return
            }
        }
    }

}
