/*
 * The purposes an email OTP can serve; only Unbinding carries the account.
 */
package com.xd.sdk.account.v2.ui.otp

sealed interface EmailOtpType : OtpType {

    object Login : EmailOtpType

    object Binding : EmailOtpType

    data class Unbinding(val account: String) : EmailOtpType
}
