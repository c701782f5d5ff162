package com.xd.sdk.payment.scheme

import android.app.Activity
import android.net.Uri
import com.xd.sdk.core.scheme.SchemeHandler
import com.xd.sdk.core.scheme.SchemeResult
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.analytics.PaymentLogger

/**
 * Takes the deep link a third-party pay page returns to (scheme: the app's package name, host
 * "payment") at SchemeDispatcherActivity and hands its url on to the payment waiting on
 * RECEIVER_NAME.
 */
class ThirdPartyPaymentSchemeHandler : SchemeHandler {

    override fun canHandle(uri: Uri): Boolean {
        return LifeUtil.getApp().packageName.equals(uri.scheme, ignoreCase = true) && HOST == uri.host
    }

    override fun handle(activity: Activity, uri: Uri): SchemeResult {
        val url = uri.toString()
        PaymentLogger.receivedWebSchemeData(PaymentLogger.activeWebTrace, url)
        SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME).sendBroadcast(RESULT_ACTION_RECEIVED, mapOf("url" to url))
        return SchemeResult.Success(mapOf("url" to url))
    }

    companion object {
        const val HOST = "payment"
        const val RECEIVER_NAME = "third_party_payment_scheme"
        const val RESULT_ACTION_RECEIVED = 1
    }
}
