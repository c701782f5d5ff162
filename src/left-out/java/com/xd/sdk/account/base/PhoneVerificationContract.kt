/*
 * Declares a two-sided contract for phone verification. The first interface sends SMS codes and
 * checks them, with separate methods for login, bind and unbind; the second holds the UI steps and
 * the callbacks that carry results back. Sign-in results reach sendSignInResult, and bind or
 * unbind results reach onBindProcessResultCall.
 */
package com.xd.sdk.account.base

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser

interface PhoneVerificationContract {
    interface PhoneVerificationPresenter {
        /**
         * With only phoneNumber given, isBindProcess defaults to false, so the call takes the
         * login path; areaCode and sig may stay null.
         */
        fun sendCode4LoginOrBindProcess(phoneNumber: String, areaCode: String? = null, sig: String? = null, isBindProcess: Boolean = false)

        fun sendCode4UnbindProcess(areaCode: String? = null, sig: String? = null)

        fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken)

        fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBind: Boolean)
    }

    interface PhoneVerificationView {

        fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult?)

        fun showStepInputPhoneNumViewWhenVerifyCodeError()

        fun showLoading()

        fun hideLoading()

        fun showToast(msg: String)

        fun showPhoneNumberFormatErrorTips(errorMsg: String)

        fun showVerificationErrorTips(errorMsg: String)

        fun showStepWebRiskView()

        fun sendSignInResult(xdgUser: XDGUser?, xdgError: XDGError?)

        fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, xdgError: XDGError?)
    }
}
