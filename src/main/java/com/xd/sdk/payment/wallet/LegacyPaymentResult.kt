package com.xd.sdk.payment.wallet

/**
 * A pay channel's result: 60000 paid, 60010 cancelled, other codes failed.
 */
class LegacyPaymentResult(val code: Int, val debugMessage: String?)
