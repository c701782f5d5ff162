/*
 * Phone-based code flows, where only unbinding carries the account to act on.
 */
package com.xd.sdk.account.v2.ui.otp

sealed interface PhoneOtpType : OtpType {
    object Login : PhoneOtpType
    data class Unbinding(val account: String) : PhoneOtpType
    object Binding : PhoneOtpType
}
