/*
 * Validates a payment request, builds a signed web payment URL and shows it in a web view dialog,
 * then turns the dialog's cancel, complete and failed callbacks into calls on the caller's
 * PaymentResultCallback. A PaymentLogTrace is reused from PaymentLogger.activeWebTrace when it
 * belongs to the same product, or else a new one is created. That trace is stored back as the
 * active trace before the URL parameters are generated, so the eventSessionId sent to the page
 * matches the logged trace. A loading indicator is shown before the dialog opens and is dismissed
 * in each of the three dialog callbacks.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import android.net.Uri
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.ui.CNWebPayDialogFragment

/**
 * Web支付，显示Webview方式。
 */
internal class CNWebPaymentFeatures : XDPlatformPayment() {

    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<XDGOrderInfo>
    ) {
        // A second attempt on the same productId keeps logging into the active trace. For example,
        // a retry for product "A" continues A's trace, while a request for "B" starts a new trace.
        val existingTrace = PaymentLogger.activeWebTrace
            ?.takeIf { it.productId == paymentParams.productId }
        val trace = existingTrace ?: PaymentLogTrace.web(paymentParams.productId)

        val validated = validatePayment(activity, paymentParams)
        // After a failure is reported here, the when below falls to its empty else branch, so no
        // URL is built and no dialog is shown.
        if (validated is XDResult.Failure) {
            PaymentLogger.paymentFailed(trace, "-1", "validate_payment_failed: ${validated.error.message}")
            callback.onError(validated.error)
        }

        when (validated) {
            is XDResult.Success<Boolean> -> {
                // Only the URL lookup and parse run inside runCatching. An exception there is
                // logged and reported as error 60001 before any loading indicator appears.
                runCatching {
                    // Falls back to the region's default endpoint when no web pay URL is configured
                    val webPayUrl = XDConfigManager.getInstance().xdConfig?.webPayUrl.let {
                        if (it.isNullOrEmpty()) ApiEndpoint.WEB_PAY.getByRegionType() else it
                    }
                    Uri.parse(webPayUrl)
                }.onFailure { e ->
                    PaymentLogger.paymentFailed(trace, "-1", "parse_web_pay_url_error: ${e.message}")
                    callback.onError(XDGError(60001, "parse webPayUrl error: ${e.message}"))
                }.onSuccess { uri ->
                    PaymentLogger.activeWebTrace = trace

                    activity.showLoading()

                    // generateWebPaymentParams reads PaymentLogger.activeWebTrace for
                    // eventSessionId, so the assignment above must come first or the page would
                    // get the previous or an empty session id.
                    val finalUri = HttpUtils.buildUri(uri, generateWebPaymentParams(activity, paymentParams))
                    // The full URL carries the sign value, and it is printed only when debug
                    // logging is enabled.
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("WebPayment url: ${finalUri}")
                    }
                    // The order info returned on success is built from the request parameters, not
                    // from anything the web page returns.
                    val orderInfo = XDGOrderInfo(
                        paymentParams.gameOrderId,
                        paymentParams.productId,
                        paymentParams.serverId,
                        paymentParams.roleId,
                        paymentParams.ext
                    )

                    val fragment =
                        CNWebPayDialogFragment.newInstance(
                            Res.getStringValue(activity, "tds_payment_center"),
                            finalUri.toString()
                        )
                    // Each callback dismisses the loading indicator, logs to the same trace and
                    // then reports to the caller once.
                    fragment.setWebPayCallback(object : CNWebPayDialogFragment.WebPayCallback {
                        override fun payCancel() {
                            LoadingManager.dismissLoading()
                            PaymentLogger.paymentFailed(trace, "-1", "user cancel")
                            callback.onError(
                                XDGError(
                                    60010,
                                    "payment cancelled"
                                )
                            )
                        }

                        override fun payCompleted() {
                            LoadingManager.dismissLoading()
                            PaymentLogger.paymentComplete(trace)
                            callback.onSuccess(orderInfo)
                        }

                        // The page's own code is kept only in the log, and the caller always
                        // receives 60001. A null message becomes "unknown error".
                        override fun payFailed(code: Int, msg: String?) {
                            LoadingManager.dismissLoading()
                            PaymentLogger.paymentFailed(trace, code.toString(), msg)
                            callback.onError(
                                XDGError(
                                    60001,
                                    msg ?: "unknown error"
                                )
                            )
                        }
                    })
                    // The dialog is shown through the platform Activity.fragmentManager, not a
                    // support fragment manager.
                    fragment.show(activity.fragmentManager, "CNWebPayDialogFragment")
                }
            }
            else -> {}
        }
    }
}
