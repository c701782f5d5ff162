/*
 * Closed set of loggable events for the one-time-code screen, covering page views, the outcome of
 * the authorization, captcha steps tagged with their scene, and button clicks.
 */
package com.xd.sdk.account.v2.ui.otp

sealed interface OtpLogEvent {
    object PageView : OtpLogEvent
    object AuthSuccess : OtpLogEvent
    object AuthCancel : OtpLogEvent
    data class CaptchaPageView(val scene: String) : OtpLogEvent
    data class CaptchaSuccess(val scene: String) : OtpLogEvent
    data class ButtonClick(val buttonType: ButtonType) : OtpLogEvent

    /**
     * Each button maps to a fixed integer code, 5 through 8.
     */
    sealed class ButtonType(val type: Int) {
        object SendCode : ButtonType(5)
        object LogIn : ButtonType(6)
        object UserAgreement : ButtonType(7)
        object PrivacyPolicy : ButtonType(8)
    }
}
