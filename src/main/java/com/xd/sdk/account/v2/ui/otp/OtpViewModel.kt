/*
 * Turns one-time-password screen actions into account API calls and publishes each outcome as a
 * view state. Callers push OtpAction values through onAction. A one-second debounce passes on only
 * the last action of a burst, and that action is dispatched on the main thread to one of the
 * request methods. Each request shows loading, runs on the io scheduler, and then either renders a
 * success state or routes the failure through the error helpers. Subscribers read
 * viewStateSubject, while trackEvent and the request callbacks report to LoginLogger using
 * per-instance counters. clear() cancels running requests and the action stream together.
 */
package com.xd.sdk.account.v2.ui.otp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.LifeUtil
import java.util.concurrent.TimeUnit

/**
 * otpType selects the LoginLogger branch in every track method; a value that is neither
 * PhoneOtpType.Login nor EmailOtpType.Login matches no branch, so nothing is logged for it.
 */
class OtpViewModel(private val otpType: OtpType) {

    /**
     * Counts successful code sends by this instance. A later send failure reports this count
     * unchanged, so after two successful sends a failure logs 2.
     */
    private var codeSendTimes = 0
    /**
     * Raised only when login succeeds, so repeated failures all report the same number of prior
     * successes.
     */
    private var verifyTimes = 0
    /**
     * Raised on each CaptchaPageView event. CaptchaSuccess reports the current value without
     * raising it, so it carries the number of the captcha page that was passed.
     */
    private var captchaTimes = 0

    /**
     * Being a BehaviorSubject, it replays the latest state to a subscriber that attaches later,
     * such as a recreated view.
     */
    private val _viewStateSubject = BehaviorSubject.create<OtpViewState>()
    /**
     * hide() exposes only an Observable, so outside code cannot push states into the subject.
     */
    val viewStateSubject: Observable<OtpViewState> = _viewStateSubject.hide()
    private val _disposable = CompositeDisposable()
    private val _actionSubject = PublishSubject.create<OtpAction>()
    /**
     * Stays null until the first onAction call, and is disposed by clear() because it is also held
     * in the bag.
     */
    private var _actionDisposable: Disposable? = null

    fun onAction(action: OtpAction) {
        // All calls share one debounced stream, which is kept in the bag. clear() therefore also drops
        // actions still held by the one-second debounce, and the next call starts the stream again.
        if (_actionDisposable?.isDisposed != false) {
            // The stream must be subscribed before the action is emitted, because a PublishSubject
            // drops items that have no subscriber.
            _actionDisposable = _actionSubject
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each branch starts a new request. Because of the debounce, two taps within
                    // one second start only the second request.
                    when (it) {
                        is OtpAction.SendCode -> sendCode(
                            it.otpReqParam,
                            it.sig
                        )
                        is OtpAction.SendCode4Unbind -> sendCode4Unbind(it.otpReqParam, it.sig)
                        is OtpAction.LogIn -> logIn(it.unionToken)
                        is OtpAction.Bind -> bind(it.unionToken)
                        is OtpAction.Unbind -> unbind(it.unbindTypeBean)
                    }
                }.also { _disposable.add(it) }
        }
        // Emitted only after the check above, so the first action always reaches the debounced
        // stream.
        _actionSubject.onNext(action)
    }

    fun trackEvent(event: OtpLogEvent) {
        // Observable.just emits synchronously, so the logging runs at once on the caller's thread
        // and the added disposable is already finished.
        _disposable.add(
            Observable.just(event)
                .subscribe {
                    when (it) {
                        is OtpLogEvent.PageView -> trackPageView()
                        is OtpLogEvent.ButtonClick -> trackButtonClick(it.buttonType)
                        is OtpLogEvent.AuthSuccess -> trackAuthSuccess()
                        is OtpLogEvent.AuthCancel -> trackAuthCancel()
                        is OtpLogEvent.CaptchaPageView -> {
                            val scene = it.scene
                            // Raised before logging, so the first captcha page view logs 1.
                            captchaTimes += 1
                            trackCaptchaPageView(scene, captchaTimes)
                        }
                        is OtpLogEvent.CaptchaSuccess -> trackCaptchaSuccess(it.scene, captchaTimes)
                    }
                })
    }

    fun clear() {
        // clear() disposes the contents but leaves the bag usable, so later requests and a
        // restarted action stream can still be added to it.
        _disposable.clear()
    }

    private fun sendCode(otpReqParam: OtpReqParam, sig: String?) {
        // When sig is null, the header map passed is null as well, so the Risk-Authenticate-Sig
        // entry appears only on a retry that carries a signature.
        AccountApiManager
            .sendVerificationCode(
                otpReqParam,
                sig?.let { mapOf("Risk-Authenticate-Sig" to it) })
            .doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(
                object : NetworkObserver<CodeSendResult>() {
                    // Loading(true) and Loading(false) hooks sit above subscribeOn and observeOn,
                    // so they are pushed from the io side. Loading(false) is also pushed when
                    // clear() disposes the request.
                    override fun onRequestSuccess(data: CodeSendResult) {
                        // Raised before logging, so the first successful send logs 1.
                        codeSendTimes++
                        trackOtpSendSuccess(times = codeSendTimes)
                        renderViewState(OtpViewState.ShowCountDownTimer(data))
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        // Logs the count of earlier successes and an empty reason when the server
                        // gave no message.
                        trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                        // Codes 40024 and 40025 open the risk view; only other failures reach the
                        // block that shows a tip.
                        handleRiskViewError(networkError) {
                            // Falls back to the generic retry text from resources when the error
                            // has no message.
                            val errorMsg = networkError.errorMsg
                                ?: Res.getStringValue(LifeUtil.getApp(),
                                "tds_network_error_safe_retry")
                            // The failure here is shown as an account error, unlike every other
                            // request, which shows a code error.
                            renderViewState(OtpViewState.ShowAccountErrorTips(errorMsg))
                        }
                    }
                }
            )
    }

    /**
     * Works like sendCode with the same counter and logging, but calls the unbind send endpoint
     * and shows a failure as ShowCodeErrorTips.
     */
    private fun sendCode4Unbind(otpReqParam: OtpReqParam, sig: String?) {
        AccountApiManager
            .sendVerificationCode4Unbind(
                otpReqParam,
                sig?.let { mapOf("Risk-Authenticate-Sig" to it) })
            .doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(
                object : NetworkObserver<CodeSendResult>() {
                    override fun onRequestSuccess(data: CodeSendResult) {
                        codeSendTimes++
                        trackOtpSendSuccess(times = codeSendTimes)
                        renderViewState(OtpViewState.ShowCountDownTimer(data))
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                        handleRiskViewError(networkError) {
                            val errorMsg = networkError.errorMsg
                                ?: Res.getStringValue(
                                    LifeUtil.getApp(),
                                    "tds_network_error_safe_retry"
                                )
                            renderViewState(
                                OtpViewState.ShowCodeErrorTips(
                                    errorMsg
                                )
                            )
                        }
                    }
                })
    }

    /**
     * Exchanges the union token for an XDAccessToken. This is the only request that updates
     * verifyTimes and checks for an email conflict.
     */
    private fun logIn(unionToken: UnionToken) {
        AccountApiManager.unionLogin(unionToken).doOnSubscribe {
            renderViewState(
                OtpViewState.Loading(
                    true
                )
            )
        }.doFinally { renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<XDAccessToken>() {
                override fun onRequestSuccess(data: XDAccessToken) {
                    // Raised before logging, so the first successful verification logs 1.
                    verifyTimes++
                    trackOtpVerifySuccess(verifyTimes)
                    renderViewState(OtpViewState.UnionLoginSuccess(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpVerifyFailed(verifyTimes, networkError.errorMsg ?: "")
                    // Checks run in this order: 40021, 40901 or 40902 give EmailConflictError;
                    // otherwise 40024 or 40025 give ShowRiskView; any other code gives a code
                    // error tip.
                    handleEmailConflictError(networkError) {
                        handleRiskViewError(networkError) {
                            val errorMsg = networkError.errorMsg
                                ?: Res.getStringValue(
                                    LifeUtil.getApp(),
                                    "tds_network_error_safe_retry"
                                )
                            renderViewState(
                                OtpViewState.ShowCodeErrorTips(
                                    errorMsg
                                )
                            )
                        }
                    }
                }

            })
    }

    /**
     * Neither bind nor unbind touches a counter or logs anything; both render the returned
     * BindStatusBean as BindProcessResult.
     */
    private fun bind(unionToken: UnionToken) {
        AccountApiManager
            .unionBind(unionToken)
            .doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(
                object : NetworkObserver<BindStatusBean>() {
                    override fun onRequestSuccess(data: BindStatusBean) {
                        renderViewState(OtpViewState.BindProcessResult(data))
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleRiskViewError(networkError) {
                            val errorMsg = networkError.errorMsg
                                ?: Res.getStringValue(
                                    LifeUtil.getApp(),
                                    "tds_network_error_safe_retry"
                                )
                            renderViewState(
                                OtpViewState.ShowCodeErrorTips(
                                    errorMsg
                                )
                            )
                        }
                    }
                }
            )
    }

    /**
     * Apart from the endpoint and its argument, this follows the same loading, error and result
     * path as bind.
     */
    private fun unbind(unbindTypeBean: UnbindTypeBean) {
        AccountApiManager
            .unbind(unbindTypeBean)
            .doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(
                object : NetworkObserver<BindStatusBean>() {
                    override fun onRequestSuccess(data: BindStatusBean) {
                        renderViewState(OtpViewState.BindProcessResult(data))
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleRiskViewError(networkError) {
                            val errorMsg = networkError.errorMsg
                                ?: Res.getStringValue(
                                    LifeUtil.getApp(),
                                    "tds_network_error_safe_retry"
                                )
                            renderViewState(
                                OtpViewState.ShowCodeErrorTips(
                                    errorMsg
                                )
                            )
                        }
                    }
                }
            )
    }

    // region Log

    private fun trackOtpVerifySuccess(times: Int) {
        // These when expressions are used as statements and need no else branch; an unmatched
        // otpType simply skips logging.
        when (otpType) {
            PhoneOtpType.Login -> LoginLogger.getInstance().mobileOtpVerifySuccess(times)
            EmailOtpType.Login -> LoginLogger.getInstance().emailOtpVerifySuccess(times)
        }
    }

    private fun trackOtpVerifyFailed(times: Int, reason: String) {
        when (otpType) {
            PhoneOtpType.Login -> LoginLogger.getInstance().mobileOtpVerifyFailed(times, reason)
            EmailOtpType.Login -> LoginLogger.getInstance().emailOtpVerifyFailed(times, reason)
        }
    }

    private fun trackOtpSendSuccess(times: Int) {
        when (otpType) {
            PhoneOtpType.Login -> LoginLogger.getInstance().mobileOtpSendSuccess(times)
            EmailOtpType.Login -> LoginLogger.getInstance().emailOtpSendSuccess(times)
        }
    }

    private fun trackOtpSendFailed(times: Int, reason: String) {
        when (otpType) {
            PhoneOtpType.Login -> LoginLogger.getInstance().mobileOtpSendFailed(times, reason)
            EmailOtpType.Login -> LoginLogger.getInstance().emailOtpSendFailed(times, reason)
        }
    }

    private fun trackPageView() {
        when (otpType) {
            PhoneOtpType.Login -> LoginLogger.getInstance().smsLoginPage("", "")
            EmailOtpType.Login -> LoginLogger.getInstance().emailLoginPage()
        }
    }

    private fun trackButtonClick(buttonType: OtpLogEvent.ButtonType) {
        when (otpType) {
            PhoneOtpType.Login -> LoginLogger.getInstance().phoneBtnClick(buttonType.type)
            EmailOtpType.Login -> LoginLogger.getInstance().emailBtnClick(buttonType.type)
        }
    }

    /**
     * Both branches make the same call, so otpType only decides whether the event is logged at
     * all. The same holds for the captcha success and authorize methods below.
     */
    private fun trackCaptchaPageView(scene: String, times: Int) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().captchaPage(scene, times)
            }

            EmailOtpType.Login -> {
                LoginLogger.getInstance().captchaPage(scene, times)
            }
        }
    }

    private fun trackCaptchaSuccess(
        scene: String,
        times: Int
    ) {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().captchaSuccess(scene, times)
            }

            EmailOtpType.Login -> {
                LoginLogger.getInstance().captchaSuccess(scene, times)
            }
        }
    }

    private fun trackAuthSuccess() {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().login2AuthorizeSuccess()
            }

            EmailOtpType.Login -> {
                LoginLogger.getInstance().login2AuthorizeSuccess()
            }
        }
    }

    private fun trackAuthCancel() {
        when (otpType) {
            PhoneOtpType.Login -> {
                LoginLogger.getInstance().login2AuthorizeFailed("Login canceled")
            }

            EmailOtpType.Login -> {
                LoginLogger.getInstance().login2AuthorizeFailed("Login canceled")
            }
        }
    }

    // endregion

    // region Error

    private fun handleEmailConflictError(networkError: NetworkError, otherWise: () -> Unit) {
        // Only the three listed business codes are treated as an email conflict; the whole
        // NetworkError is passed on so the view can read its details.
        when (networkError.bizCode) {
            40021, 40901, 40902 -> renderViewState(OtpViewState.EmailConflictError(networkError))
            else -> otherWise()
        }
    }

    private fun handleRiskViewError(networkError: NetworkError, otherWise: () -> Unit) {
        when (networkError.bizCode) {
            40024, 40025 -> {
                // The scene is empty when errorDataMap is null, the key is absent, or its value is
                // not a String.
                val captchaScene = networkError.errorDataMap?.get("captcha_scene") as? String
                renderViewState(OtpViewState.ShowRiskView(captchaScene ?: ""))
            }

            else -> otherWise()
        }
    }

    // endregion

    private fun renderViewState(state: OtpViewState) {
        // Every state goes through this single subject. This includes Loading, which arrives from
        // the io side, and results, which arrive on the main thread.
        _viewStateSubject.onNext(state)
    }
}
