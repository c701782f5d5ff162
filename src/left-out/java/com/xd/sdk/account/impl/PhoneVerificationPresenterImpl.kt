/*
 * Runs the phone-number verification flows for sign-in and for binding or unbinding a phone. It
 * checks the number, asks TDSGlobalAccountComponent to send a code, then submits the code to sign
 * in, bind or unbind. Each request runs on the IO scheduler, and its result arrives on the main
 * thread through NetRespObserver to a listener that updates the attached view. The nullable view
 * is the only shared state, so attachView must come before a request for its result to be shown.
 * Sign-in chains two requests: a successful access token is stored in GlobalUserStore, then user
 * info is fetched and reported to the view.
 */
package com.xd.sdk.account.impl

import mainthread.MainThreadScheduler
import background.IoScheduler

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.base.PhoneVerificationContract
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.account.entity.VerificationReqParam
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.LifeUtil

/**
 * 负责 验证手机号并登录 的逻辑
 */
class PhoneVerificationPresenterImpl : PhoneVerificationContract.PhoneVerificationPresenter {
    /**
     * Null before attachView and after detachView; every callback uses a safe call, so UI updates
     * are silently dropped when no view is attached.
     */
    private var mView: PhoneVerificationContract.PhoneVerificationView? = null

    /**
     * Server codes matched against XDGError.code in the failure callbacks; 42900 is matched only
     * during sign-in and 42901 only when sending a login or bind code.
     */
    companion object {
        private const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022               // 手机号格式错误
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900
        private const val ERROR_CODE_RISK_ACCOUNT = 40024                     // 风险帐号，需人机验证
        private const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025               // 风控验证信息不合法

        private const val ERROR_CODE_VERIFY_ERROR = 40114                     // 验证失败

        private const val ERROR_CODE_FREQUENT_REQUEST = 42901                 // 用户频繁尝试获取 CODE
    }

    fun attachView(view: PhoneVerificationContract.PhoneVerificationView) {
        mView = view
    }

    /**
     * Clearing the view does not cancel requests in flight; their callbacks still run but reach no
     * view.
     */
    fun detachView() {
        mView = null
    }

    /**
     * 用于验证手机号格式
     */
    private fun checkPhoneNumber(phoneNumber: String): Boolean {
        // Only length and the first character are checked: "13800000000" passes, while
        // "+8613800000000" fails the length test and shows the tip.
        if (phoneNumber.isEmpty()
            || phoneNumber.length != 11
            || !phoneNumber.startsWith("1")
        ) {
            mView?.showPhoneNumberFormatErrorTips("手机号码格式错误")
            return false
        }
        return true
    }

    /**
     * 发送验证码
     *
     * @param areaCode 手机号所属国家
     * @param isBindProcess 手机绑定操作时，这里不区分是否是注册或者登录
     * @param sig 非空时作为 Risk-Authenticate-Sig 请求头传入
     * @param phoneNumber 验证手机号码
     */
    override fun sendCode4LoginOrBindProcess(
        phoneNumber: String,
        areaCode: String?,
        sig: String?,
        isBindProcess: Boolean
    ) {
        // An invalid number stops here with the tip already shown, so no request is sent and no
        // counter changes.
        if (checkPhoneNumber(phoneNumber)) {
            // LoginLogger counters are updated only for the login path; bind flows skip them here
            // and in both callbacks.
            if (!isBindProcess) LoginLogger.getInstance().increaseCodeSendCount()
            mView?.showLoading()

            // A null area code becomes "86". A null or empty sig gives no headers, and a non-empty
            // sig gives a single Risk-Authenticate-Sig header.
            TDSGlobalAccountComponent.sendVerificationCode(
                VerificationReqParam(phoneNumber, areaCode ?: "86"),
                sig?.let {
                    if (it.isNotEmpty()) {
                        mapOf<String, String>("Risk-Authenticate-Sig" to sig)
                    } else {
                        emptyMap<String, String>()
                    }
                } ?: emptyMap()
            )
                .subscribeOn(IoScheduler.scheduler())
                .observeOn(MainThreadScheduler.scheduler())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                    override fun onSuccess(codeSendResult: CodeSendResult) {
                        mView?.hideLoading()
                        if (!isBindProcess) LoginLogger.getInstance().codeSendSuccess()

                        // Moves the view to the code-entry step and passes it the send result.
                        mView?.showStepInputVerificationCodeView(codeSendResult)
                    }

                    override fun onFailure(errCode: Int, error: XDGError) {
                        mView?.hideLoading()
                        if (!isBindProcess) LoginLogger.getInstance().codeSendFailed(error.message)
                        // Codes are compared as text: error.code is turned into a string and
                        // matched against each constant's string, so 40024 matches "40024".
                        when (error.code.toString()) {
                            ERROR_CODE_PHONE_FORMAT_ERROR.toString() ->
                                mView?.showPhoneNumberFormatErrorTips(error.message)

                            // Both risk codes lead to the same web verification step instead of a
                            // message.
                            ERROR_CODE_RISK_ACCOUNT.toString(), ERROR_CODE_SLIDE_VERIFY_ERROR.toString() ->
                                // 动态语： 根据接口返回码为特定风控Error.Code时，调动Web验证
                                mView?.showStepWebRiskView()

                            ERROR_CODE_FREQUENT_REQUEST.toString() ->
                                mView?.showToast(error.message)

                            // 网络错误码
                            "1029" ->
                                mView?.showToast("发送失败")

                            // 未知错误时，以Toast提示错误信息
                            else ->
                                mView?.showToast(error.message)
                        }
                    }
                }))
        }
    }

    /**
     * 校验验证码，之后执行 Login or Register 操作
     */
    override fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken) {
        // The attempt is counted before the request, so failed verifications are counted too.
        LoginLogger.getInstance().increaseCodeVerifyCount()
        mView?.showLoading()

        // The logger's session id is sent with the token so the sign-in request carries the
        // current logging session.
        TDSGlobalAccountComponent.signIn(phoneSignInToken, LoginLogger.getInstance().eventSessionId)
            .subscribeOn(IoScheduler.scheduler())
            .observeOn(MainThreadScheduler.scheduler())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDAccessToken> {
                override fun onSuccess(xdAccessToken: XDAccessToken) {
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifySuccess()

                    // The token is stored before getUserInfo is started, so it is already in
                    // GlobalUserStore when the follow-up request is made.
                    GlobalUserStore.saveAccessToken(xdAccessToken)
                    getUserInfo()
                }

                override fun onFailure(errCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifyFailed(error.message)
                    // Matched as Int here. A verification failure and frequent sign-in both show
                    // an inline tip, the network code shows a localized resource string as a
                    // toast, and anything else toasts the server message.
                    when (error.code) {
                        // 验证失败
                        ERROR_CODE_VERIFY_ERROR ->
                            mView?.showVerificationErrorTips(error.message)

                        // 用户频繁尝试注册/登录
                        ERROR_CODE_FREQUENT_SIGN_IN ->
                            mView?.showVerificationErrorTips(error.message)
                        // 网络错误码
                        1029 ->
                            mView?.showToast(Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry"))

                        else -> {
                            mView?.showToast(error.message)
                        }
                    }
                }

            }))
    }

    /**
     * 用于获取 TDS 用户信息
     */
    private fun getUserInfo() {
        // Last step of sign-in. The loading indicator was already hidden when the token arrived,
        // and the view gets a user or an error through sendSignInResult, never both.
        TDSGlobalAccountComponent.getUserInfo()
            .subscribeOn(IoScheduler.scheduler())
            .observeOn(MainThreadScheduler.scheduler())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                override fun onSuccess(xdgUser: XDGUser) {
                    mView?.sendSignInResult(xdgUser, null)
                }

                override fun onFailure(errCode: Int, error: XDGError) {
                    // Tests errCode, not error.code: 401 is replaced by a new XDGError(62002,
                    // "XD_TOKEN_EXPIRED"), and every other failure passes the original error on.
                    if (401 == errCode) {
                        mView?.sendSignInResult(
                            null, XDGError(62002, "XD_TOKEN_EXPIRED")
                        )
                    } else {
                        mView?.sendSignInResult(null, error)
                    }
                }
            }))
    }


    /**
     * 校验验证码，然后执行 手机账号绑定/解绑 操作
     *
     */
    override fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBind: Boolean) {
        // isBind chooses binding with the whole token or unbinding with only its login type and
        // secret.
        if (isBind) bindProcess(phoneSignInToken) else unbindProcess(phoneSignInToken)
    }

    /**
     * 绑定手机号
     */
    private fun bindProcess(phoneSignInToken: SignInToken) {
        TDSGlobalAccountComponent.bind(phoneSignInToken)
            .subscribeOn(IoScheduler.scheduler())
            .observeOn(MainThreadScheduler.scheduler())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                // Success hands the bind status to the view with a null error.
                override fun onSuccess(bindStatusBean: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(bindStatusBean, null)
                }

                override fun onFailure(errCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    // Only a verification failure keeps to an inline tip; the network code and all
                    // other failures send the view back to phone-number entry and show a toast.
                    when (error.code) {
                        // 验证失败
                        ERROR_CODE_VERIFY_ERROR ->
                            mView?.showVerificationErrorTips(error.message)

                        // 网络错误码
                        1029 -> {
                            // The network case toasts a localized resource string instead of the
                            // server message.
                            mView?.showStepInputPhoneNumViewWhenVerifyCodeError()
                            mView?.showToast(Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry"))
                        }
                        // else 提示信息
                        else -> {
                            mView?.showStepInputPhoneNumViewWhenVerifyCodeError()
                            mView?.showToast(error.message)
                        }
                    }
                }

            }))
    }

    /**
     * 解绑手机号
     */
    private fun unbindProcess(phoneSignInToken: SignInToken) {
        // Loading is shown here and hidden in both callbacks.
        mView?.showLoading()
        // Only the token's loginType and secret go into the unbind request.
        TDSGlobalAccountComponent.unBind(UnbindTypeBean(phoneSignInToken.loginType, phoneSignInToken.secret))
            .subscribeOn(IoScheduler.scheduler())
            .observeOn(MainThreadScheduler.scheduler())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(bindStatusBean: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(bindStatusBean, null)
                }

                override fun onFailure(errCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    // Unlike binding, failures other than a verification error go to the view as
                    // onBindProcessResultCall(null, error) rather than as a toast.
                    when (error.code) {
                        // 验证失败
                        ERROR_CODE_VERIFY_ERROR ->
                            mView?.showVerificationErrorTips(error.message)
                        // else 提示信息
                        else ->
                            mView?.onBindProcessResultCall(null, error)
                    }
                }

            }))
    }


    /**
     * 手机账号解绑函数, areaCode 没用到
     */
    override fun sendCode4UnbindProcess(areaCode: String?, sig: String?) {
        // No phone-number check or logger counter applies to this path.
        mView?.showLoading()
        // Only headers are passed, built by the same sig rule as in sendCode4LoginOrBindProcess;
        // no phone number or area code goes into the request.
        TDSGlobalAccountComponent.sendVerificationCode4BindProcess(
            sig?.let {
                if (it.isNotEmpty()) {
                    mapOf<String, String>("Risk-Authenticate-Sig" to sig)
                } else {
                    emptyMap<String, String>()
                }
            } ?: emptyMap()
        )
            .subscribeOn(IoScheduler.scheduler())
            .observeOn(MainThreadScheduler.scheduler())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                override fun onSuccess(codeSendResult: CodeSendResult) {
                    mView?.hideLoading()
                    // On success the view moves to the code-entry step, as in the login path.
                    mView?.showStepInputVerificationCodeView(codeSendResult)
                }

                override fun onFailure(errCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    // Matched as Int. Apart from the risk codes, every failure, the network code
                    // included, appears as an inline verification tip rather than a toast.
                    when (error.code) {
                        ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR ->
                            // 动态语： 根据接口返回码为特定风控Error.Code时，调动Web验证
                            mView?.showStepWebRiskView()

                        // 网络错误码
                        1029 -> mView?.showVerificationErrorTips(
                            Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                        )

                        // else 提示信息
                        else -> mView?.showVerificationErrorTips(error.message)
                    }
                }
            }))
    }


}
