package com.xd.sdk.account.v2.ui.otp

/**
 * What a one-time-code dialog is for: a phone or an email login, binding or unbinding
 * (PhoneOtpType, EmailOtpType).
 */
interface OtpType
