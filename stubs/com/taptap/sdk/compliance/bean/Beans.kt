// Stand-in for the TapTap SDK compliance module: its result beans.
package com.taptap.sdk.compliance.bean

data class CheckPaymentResult(val status: Boolean, val description: String)

data class IdentityVerifyState(val verified: Boolean, val userId: String? = null)

data class RealNameConfig(val useAgeRange: Boolean, val showSwitchAccount: Boolean)
