/*
 * Starts a QR-code payment priced in CNY. It builds an order request from the game, product and
 * channel details and sends it through PaymentApiManager.createOrder, bound to the activity. When
 * the response has a usable pay URL, it opens DialogCNScanQRCodePay with the trade number, polling
 * and expiry data and the server clock. Failures reach the caller through LegacyPaymentCallback
 * with code 60001, either directly or after the user confirms a limit dialog. The trade number is
 * written into the callback's originOrderInfo before the dialog opens, and the chosen channel name
 * is saved in LocalCacheManager.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.runWithActivity
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.ScanQRCodePayInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.ui.checkout.qr.DialogCNScanQRCodePay
import com.xd.sdk.payment.utils.AlipayApiHelper
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import java.math.BigDecimal
import java.util.Date
import kotlin.jvm.JvmStatic
import retrofit2.Response

object CNPaymentComponent {
    private const val CN_CURRENCY = "CNY"

    /**
     * Copies nullable inputs straight into the request, so missing details become null fields,
     * while the session id falls back to an empty string and the user id comes from
     * GlobalUserStore at call time.
     */
    private fun generateCheckPayParam(
        payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean,
        trace: PaymentLogTrace?
    ): ScanQRCodeCheckPayParams {
        // Example for the scaled price: salePrice "6.00" gives "6000000.00", and a null salePrice
        // gives "0". A non-numeric salePrice makes the BigDecimal constructor throw
        // NumberFormatException before any request is sent.
        return ScanQRCodeCheckPayParams(
            payDetailsParams?.roleId,
            payDetailsParams?.serverId,
            payChannelTypeBean.channelType,
            CN_CURRENCY,
            0,
            payDetailsParams?.gameOrderId,
            payChannelTypeBean.paymentType,
            payDetailsParams?.productId,
            payDetailsParams?.ext,
            GlobalUserStore.getCurrentXDUser()?.id,
            "",
            trace?.eventSessionId ?: "",
            productSkuInfo?.salePrice,
            // sale price scaled by 1,000,000
            BigDecimal(productSkuInfo?.salePrice ?: "0").multiply(BigDecimal.valueOf(1000000L)).toString(),
            payChannelTypeBean.subChannelCode,
        )
    }

    /**
     * The dialog has only a confirm button, so the caller's callback is held until the user
     * presses it. If creating or showing the dialog throws, the exception text is reported at once
     * with the same code instead.
     */
    private fun showAntiAddictionPayLimitDialog(
        activity: Activity,
        title: String,
        content: String,
        errorMsg: String?,
        paymentCallback: LegacyPaymentCallback<Any>?
    ) {
        try {
            val commonDialog: BaseDialogFragment = XDCommonDialog.newInstance(
                title, content,
                true,
                "",
                "确定",
                null,
                null
            ) {
                // confirming the dialog reports the original error to the caller
                paymentCallback?.onPaymentCallbackReal(
                    LegacyPaymentResult(60001, errorMsg), null
                )
                false
            }
            // Uses the framework fragmentManager of the activity, the same one the QR dialog below
            // is shown on.
            commonDialog.show(activity.fragmentManager, "XDCommonDialog")
        } catch (e: Exception) {
            val errMsg = "showAntiAddictionPayLimitDialog error: ${e.message}"
            XDLogger.w(errMsg)
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(60001, errMsg), null
            )
        }
    }

    @JvmStatic
    fun startScanQRCodePaymentProcess(
        activity: Activity,
        payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean,
        purchaseEventParametersBean: XDGPurchaseEventParametersBean,
        trace: PaymentLogTrace?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        PaymentApiManager.createOrder(
            generateCheckPayParam(payDetailsParams, productSkuInfo, payChannelTypeBean, trace), trace
        ).runWithActivity(activity, object : OnNetReqResultListener<Response<CheckPayResult>> {
            override fun onSuccess(result: Response<CheckPayResult>) {
                // The body is read only when isSuccessful is true; otherwise it is treated as missing
                // and the else branch reports failure.
                val checkPayBean: CheckPayResult? = if (result.isSuccessful) result.body() else null
                // Opening the dialog requires both a non-null body and a non-empty payUrl. An HTTP
                // success without a URL ends in the else branch below.
                if (checkPayBean != null && !checkPayBean.payUrl.isNullOrEmpty()) {
                    // The tradeNo is stored on the callback's order info before the dialog is
                    // created, so anything reading originOrderInfo afterwards sees the new order.
                    callback?.originOrderInfo?.orderId = checkPayBean.tradeNo
                    // channel type 4 is Alipay; env code 1 selects the online environment
                    if (payChannelTypeBean.channelType == 4) {
                        AlipayApiHelper.setEnv(checkPayBean.paymentEnvCode == 1)
                    }
                    LocalCacheManager.saveUserSelectedPayType(payChannelTypeBean.channelName)
                    // The HTTP Date header supplies the server time. When it is absent or
                    // unparseable, getDate returns null and nowTime becomes 0.
                    val serverDate: Date? = result.headers().getDate("date")
                    val serverDateTimeMillis: Long = serverDate?.time ?: 0
                    XDLogger.d(
                        "responseHeaderDateTimeMillis: $serverDateTimeMillis"
                    )
                    // amount is the unscaled sale price as a double, for example "6.00" becomes
                    // 6.0, unlike the scaled string sent in the order request.
                    DialogCNScanQRCodePay.newInstance(
                        ScanQRCodePayInfo(
                            payType = payChannelTypeBean.channelName,
                            payUrl = checkPayBean.payUrl,
                            tradeNo = checkPayBean.tradeNo,
                            pollingTime = checkPayBean.pollingTime,
                            nowTime = serverDateTimeMillis,
                            timeExpire = checkPayBean.timeExpire,
                            amount = BigDecimal(productSkuInfo?.salePrice ?: "0").toDouble()
                        ), purchaseEventParametersBean, trace, callback
                    ).show(activity.fragmentManager, "DialogCNScanQRCodePay")
                } else {
                    val errMsg = "error create internal order, payUrl is null or empty"
                    XDLogger.e("startScanQRCodePaymentProcess error: $errMsg")
                    callback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60001, errMsg), null
                    )
                }
            }

            override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                // these server codes carry a limit dialog to show to the user
                if (42902 == xdgError.code || 40023 == xdgError.code) {
                    val errorDataMap = xdgError.errorDataMap
                    // The title and content are read from the error's data map. Values that are
                    // missing or not strings fall back to an empty title and the error message as
                    // content, and the raw message is what the callback later receives.
                    showAntiAddictionPayLimitDialog(
                        activity,
                        title = (errorDataMap?.get("title") as? String) ?: "",
                        content = (errorDataMap?.get("content") as? String) ?: xdgError.message,
                        xdgError.message,
                        callback
                    )
                } else {
                    // For every other error, the detailed debug message is reported to the caller
                    // immediately with no dialog, then logged together with the HTTP status code.
                    val errMsg = xdgError.getDetailDebugMsg()
                    callback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60001, errMsg), null
                    )
                    XDLogger.e("startScanQRCodePaymentProcess error: $httpErrCode, $errMsg")
                }
            }
        }, true)
    }
}
