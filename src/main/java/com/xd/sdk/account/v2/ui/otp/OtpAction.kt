/*
 * Actions an OTP flow can produce. They either request a code, normally or for unbinding, with an
 * optional sig, or complete a login, a bind or an unbind with their result.
 */
package com.xd.sdk.account.v2.ui.otp

import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken

sealed interface OtpAction {

    /**
     * sig defaults to null, so a plain send can leave it out.
     */
    data class SendCode(
        val otpReqParam: OtpReqParam,
        val sig: String? = null
    ) : OtpAction

    data class SendCode4Unbind(
        val otpReqParam: OtpReqParam,
        val sig: String? = null
    ) : OtpAction

    data class LogIn(val unionToken: UnionToken) : OtpAction

    data class Bind(val unionToken: UnionToken) : OtpAction

    data class Unbind(
        val unbindTypeBean: UnbindTypeBean
    ) : OtpAction
}
