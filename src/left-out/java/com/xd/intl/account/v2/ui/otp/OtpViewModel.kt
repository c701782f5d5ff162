/*
 * Drives a one-time-code screen: UI actions go in through onAction, each becomes one network
 * request, and every result comes back as an OtpViewState pushed to viewStateSubject. Each request
 * emits Loading(true) when it starts and Loading(false) when it ends, runs on the io scheduler and
 * delivers its callbacks on the Android main thread. Failures pass through shared helpers that
 * turn certain bizCode values into special states and otherwise show an error tip. Counters for
 * sends, verifications and captcha pages live here, and are reported through LoginLogger only for
 * the phone and email login types.
 */
package com.xd.intl.account.v2.ui.otp

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class OtpViewModel(private val otpType: OtpType) {

    /**
     * Counts successful sends only; a failed send logs the current value without raising it, so a
     * failure before any success logs 0, and the next success logs 1.
     */
    private var codeSendTimes = 0
    /**
     * Raised only when logIn succeeds; bind and unbind never touch it, and a failed login logs the
     * count of earlier successes.
     */
    private var verifyTimes = 0
    /**
     * Raised only by CaptchaPageView; CaptchaSuccess reports the value as it stands.
     */
    private var captchaTimes = 0 // 验证码出现的次数

    // region ViewState
    private val _viewStateSubject = BehaviorSubject.create<OtpViewState>()
    /**
     * Read-only view of the subject; because it is a BehaviorSubject, a new subscriber first
     * receives the most recent state.
     */
    val viewStateSubject: Observable<OtpViewState> = _viewStateSubject.hide()

    /**
     * Holds the subscriptions made by onAction, the requests and trackEvent; clear() disposes
     * whatever has been added here.
     */
    private val _disposable = CompositeDisposable()

    private var lastActionTime = 0L

    private fun renderViewState(state: OtpViewState) {
        _viewStateSubject.onNext(state)
    }

    // endregion

    fun onAction(action: OtpAction) {
        // Observable.just emits as soon as it is subscribed and no scheduler is set first, so the
        // action is dispatched at once on the caller's thread.
        _disposable.add(
            Observable.just(action)
                .filter {
                    val now = System.currentTimeMillis()
                    (now - lastActionTime >= TimeUnit.SECONDS.toMillis(1)).also { if (it) lastActionTime = now }
                }
                .subscribe {
                    when (action) {
                        is OtpAction.SendCode -> sendCode(action.otpReqParam, action.sig)
                        is OtpAction.SendCode4Unbind -> sendCode4Unbind(action.otpReqParam, action.sig)
                        is OtpAction.LogIn -> logIn(action.unionToken)
                        is OtpAction.Bind -> bind(action.unionToken)
                        is OtpAction.Unbind -> unbind(action.unbindTypeBean)
                    }
                }
        )
    }

    /**
     * A non-null sig is sent as a single Risk-Authenticate-Sig header; a null sig passes a null
     * map. doFinally runs after success, failure or disposal, so the loading flag is always turned
     * back off.
     */
    private fun sendCode(otpReqParam: OtpReqParam, sig: String?) {
        AccountApiManager.sendVerificationCode(otpReqParam, sig?.let { mapOf(Pair("Risk-Authenticate-Sig", it)) })
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object :
                NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    // The send result is handed to the UI, which starts its countdown from it.
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes,networkError.errorMsg?:"")
                    // bizCode 40024 or 40025 opens the risk view instead. Any other code shows the
                    // server message, or the localized retry string when errorMsg is null.
                    handleRiskViewError(networkError) {
                        renderViewState(
                           OtpViewState.ShowAccountErrorTips(networkError.errorMsg
                            ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry"))
                        )
                    }
                }
            })
    }

    /**
     * Follows the same flow as sendCode against the unbind endpoint, except that non-risk failures
     * show ShowCodeErrorTips rather than ShowAccountErrorTips.
     */
    private fun sendCode4Unbind(otpReqParam: OtpReqParam, sig: String?) {
        AccountApiManager.sendVerificationCode4Unbind(otpReqParam, sig?.let { mapOf(Pair("Risk-Authenticate-Sig", it)) })
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object :
                NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes,networkError.errorMsg?:"")
                    handleRiskViewError(networkError) {
                        renderViewState(
                            OtpViewState.ShowCodeErrorTips(
                                networkError.errorMsg
                                    ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            )
                        )
                    }
                }
            })
    }


    /**
     * Exchanges the union token for an access token; on success the verify counter goes up before
     * it is logged, so the first success logs 1.
     */
    private fun logIn(unionToken: UnionToken) {
        AccountApiManager.unionLogin(unionToken)
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object :
                NetworkObserver<XDAccessToken>() {
                override fun onRequestSuccess(data: XDAccessToken) {
                    verifyTimes++
                    trackOtpVerifySuccess(verifyTimes)
                    renderViewState(OtpViewState.UnionLoginSuccess(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpVerifyFailed(verifyTimes,networkError.errorMsg?:"")
                    // The checks run in order: email conflict codes first, then risk codes, then
                    // the generic tip. For example, bizCode 40901 yields EmailConflictError and
                    // the risk check is never reached.
                    handleEmailConflictError(networkError) {
                        handleRiskViewError(networkError) {
                            renderViewState(
                                OtpViewState.ShowCodeErrorTips(
                                    networkError.errorMsg
                                        ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * Raises no counters and does no tracking; the server's bind status is passed straight to the
     * UI.
     */
    private fun bind(unionToken: UnionToken) {
        AccountApiManager.unionBind(unionToken)
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        renderViewState(
                            OtpViewState.ShowCodeErrorTips(
                                networkError.errorMsg
                                    ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            )
                        )
                    }
                }
            })
    }

    /**
     * Reports through the same BindProcessResult state as bind, so the UI tells the two apart by
     * which action it sent.
     */
    private fun unbind(bean: UnbindTypeBean) {
        AccountApiManager.unbind(bean)
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        renderViewState(
                            OtpViewState.ShowCodeErrorTips(
                                networkError.errorMsg
                                    ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            )
                        )
                    }
                }
            })
    }

    /**
     * Each event is dispatched synchronously through its own single-item Observable and routed to
     * the matching tracker.
     */
    fun trackEvent(event: OtpLogEvent) {
        _disposable.add(
            Observable.just(event)
                .subscribe {
                    when (event) {
                        is OtpLogEvent.PageView -> trackPageView()
                        is OtpLogEvent.ButtonClick -> trackButtonClick(event.buttonType)
                        is OtpLogEvent.CaptchaPageView -> {
                            // The counter goes up before logging, so the first captcha page logs
                            // 1, and a CaptchaSuccess after it also logs 1.
                            captchaTimes++
                            trackCaptchaPageView(event.scene, captchaTimes)
                        }
                        is OtpLogEvent.CaptchaSuccess -> trackCaptchaSuccess(event.scene, captchaTimes)
                    }
                }
        )
    }

    /**
     * Only the two login types are logged; every other OtpType reaches the empty else branch and
     * records nothing.
     */
    private fun trackPageView() {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().smsLoginPage("", "")
            }
            EmailOtpType.Login -> {
                LoginLogger.getInstance().emailLoginPage()
            }
            else -> {}
        }
    }

    /**
     * Passes the button type's type value to the phone or email click logger.
     */
    private fun trackButtonClick(buttonType: OtpLogEvent.ButtonType) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().phoneBtnClick(buttonType.type)
            }
            EmailOtpType.Login -> {
                LoginLogger.getInstance().emailBtnClick(buttonType.type)
            }
            else -> {}
        }
    }

    /**
     * Both login types share the same logger call; the when only stops non-login types from
     * logging.
     */
    private fun trackCaptchaPageView(scene: String, nums: Int) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().captchaPage(scene, nums)
            }
            EmailOtpType.Login -> {
                LoginLogger.getInstance().captchaPage(scene, nums)
            }
            else -> {}
        }

    }

    /**
     * nums is captchaTimes, so the success is tied to how many captcha pages have been shown so
     * far.
     */
    private fun trackCaptchaSuccess(scene: String, nums: Int) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().captchaSuccess(scene, nums)
            }
            EmailOtpType.Login -> {
                LoginLogger.getInstance().captchaSuccess(scene, nums)
            }
            else -> {}
        }
    }

    /**
     * Called only from logIn's success path, after verifyTimes has been raised.
     */
    private fun trackOtpVerifySuccess(nums: Int) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().mobileOtpVerifySuccess(nums)
            }
            EmailOtpType.Login -> {
                LoginLogger.getInstance().emailOtpVerifySuccess(nums)
            }
            else -> {}
        }
    }

    /**
     * errorMsg arrives as an empty string when the server gave none.
     */
    private fun trackOtpVerifyFailed(nums: Int,errorMsg: String) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().mobileOtpVerifyFailed(nums, errorMsg)
            }
            EmailOtpType.Login -> {
                LoginLogger.getInstance().emailOtpVerifyFailed(nums, errorMsg)
            }
            else -> {}
        }
    }

    /**
     * Called from both sendCode and sendCode4Unbind, so unbind sends also count toward the login
     * send totals when otpType is a login type.
     */
    private fun trackOtpSendSuccess(nums: Int) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().mobileOtpSendSuccess(nums)
            }
            EmailOtpType.Login -> {
                LoginLogger.getInstance().emailOtpSendSuccess(nums)
            }
            else -> {}
        }
    }

    /**
     * nums here has not been raised, unlike the success path.
     */
    private fun trackOtpSendFailed(nums: Int,errorMsg: String) {
        when (otpType) {
           PhoneOtpType.Login -> {
                LoginLogger.getInstance().mobileOtpSendFailed(nums, errorMsg)
            }
           EmailOtpType.Login -> {
                LoginLogger.getInstance().emailOtpSendFailed(nums, errorMsg)
            }
            else -> {}
        }
    }

    /**
     * Only logIn uses this. For bizCode 40021, 40901 or 40902 it emits the whole NetworkError as
     * EmailConflictError; any other code runs fallback.
     */
    private fun handleEmailConflictError(e: NetworkError, fallback: () -> Unit) {
        when(e.bizCode) {
            40021, 40901, 40902 -> {
                renderViewState(OtpViewState.EmailConflictError(e))
            }
            else -> fallback.invoke()
        }
    }

    /**
     * Every request's failure path uses this. The captcha scene comes from errorDataMap; a null
     * map, a missing key or a non-String value gives an empty scene.
     */
    private fun handleRiskViewError(e: NetworkError, fallback: () -> Unit) {
        when (e.bizCode) {
            40024, 40025 -> {
                renderViewState(OtpViewState.ShowRiskView(e.errorDataMap?.get("captcha_scene") as? String ?: ""))
            }
            else -> fallback.invoke()
        }
    }

    /**
     * CompositeDisposable.clear disposes the current subscriptions but still accepts new ones, so
     * the view model can be used again after this call.
     */
    fun clear() {
        _disposable.clear()
    }
}
