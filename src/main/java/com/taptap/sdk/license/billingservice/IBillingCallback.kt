package com.taptap.sdk.license.billingservice

/**
 * The steps of one license check against a client's billing service: connect, then the request's
 * answer or failure.
 */
interface IBillingCallback {
    fun onConnected(success: Boolean)
    fun onSendRequestFailed(cause: Throwable?)
    fun onCheckLicenseResult(isLicensed: Boolean)
    fun onBillingLocalException(message: String)
}
