/*
 * Closed set of states the one-time-code screen can be told to render, from loading, toasts and
 * field error tips to countdown, login or binding results, so a `when` over it must handle every
 * case.
 */
package com.xd.sdk.account.v2.ui.otp

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError

sealed interface OtpViewState {
    /**
     * One state covers both showing and hiding the loading indicator, chosen by its flag.
     */
    data class Loading(val isLoading: Boolean) : OtpViewState
    data class ShowRiskView(val captchaScene: String) : OtpViewState
    data class ShowToastMessage(val message: String) : OtpViewState
    data class ShowAccountErrorTips(val message: String) : OtpViewState
    data class ShowCodeErrorTips(val message: String) : OtpViewState
    data class ShowCountDownTimer(val codeSendResult: CodeSendResult) : OtpViewState
    data class UnionLoginSuccess(val accessToken: XDAccessToken) : OtpViewState
    data class BindProcessResult(val bindStatusBean: BindStatusBean) : OtpViewState
    data class EmailConflictError(val networkError: NetworkError) : OtpViewState
}
