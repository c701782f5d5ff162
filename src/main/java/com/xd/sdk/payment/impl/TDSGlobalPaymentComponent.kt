/*
 * Runs the CN native payment as a chain. startCNNativePayProcess builds the order body from the
 * game's pay details and the product's sku, creates the order through PaymentApiManager, stores
 * the trade number on the callback's order and the chosen channel name, then passes the pay string
 * to the pay task. Failures before the channel starts reach the caller through
 * LegacyPaymentCallback.onPaymentCallbackReal. showPurchaseResult maps a result code to a toast
 * text, and one lazily built instance serves all callers through getInstance.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.runWithActivity
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import io.reactivex.Observable
import java.math.BigDecimal

/**
 * The CN native pay process (create the order, then hand its pay string to the channel's app) and
 * the product query and result toast around it.
 */
class TDSGlobalPaymentComponent private constructor() {

    /**
     * Passes the query straight through; a null region is handed on as is.
     */
    fun queryGameProductSkuInfo(productIds: List<String>, region: String?): Observable<List<ProductSkuInfo>> {
        return PaymentApiManager.queryGameProductSkuInfo(productIds, region)
    }

    /**
     * Every failure before the channel starts ends in one 60001 result; after that the channel
     * reports.
     */
    fun startCNNativePayProcess(
        activity: Activity?,
        payTask: AbsPayTask,
        payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        trace: PaymentLogTrace?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        // Without an activity neither the request nor the channel can run, so the caller gets
        // 60001 at once.
        if (activity == null) {
            callback?.onPaymentCallbackReal(LegacyPaymentResult(60001, "activity is null"), null)
            return
        }
        // Arguments follow CheckPayParams' order: the two zeros are orderType and paymentType, and
        // the empty string is refundTradeNo. Currency is CNY when the sku has none.
        // priceAmountMicros is salePrice times 1,000,000 in BigDecimal, e.g. "6.00" gives
        // "6000000.00", and a missing price gives "0".
        val params = CheckPayParams(
            payDetailsParams?.roleId,
            payDetailsParams?.serverId,
            payTask.getPayChannelType(),
            productSkuInfo?.currency ?: "CNY",
            0,
            payDetailsParams?.gameOrderId,
            0,
            payDetailsParams?.productId,
            payDetailsParams?.ext,
            GlobalUserStore.getCurrentXDUser()?.id,
            "",
            trace?.eventSessionId ?: "",
            productSkuInfo?.salePrice,
            BigDecimal(productSkuInfo?.salePrice ?: "0").multiply(BigDecimal.valueOf(1000000L)).toString()
        )
        // The Single is turned into an Observable so runWithActivity can deliver its result to the
        // listener below.
        PaymentApiManager.createInternalOrder(params, trace).toObservable()
            .runWithActivity(activity, object : OnNetReqResultListener<CheckPayResult> {
                override fun onSuccess(t: CheckPayResult) {
                    val payInfo = t.payUrl
                    // An order without a pay string cannot be handed to the channel, so it ends as
                    // 60001 like the other early failures.
                    if (payInfo.isNullOrEmpty()) {
                        callback?.onPaymentCallbackReal(
                            LegacyPaymentResult(60001, "error create internal order, payUrl is null or empty"), null
                        )
                        return
                    }
                    // Puts the trade number on the order the callback holds, so later results
                    // refer to the created order; nothing is set when the callback has no order.
                    callback?.originOrderInfo?.orderId = t.tradeNo
                    // The channel is recorded as the user's choice only once an order exists.
                    LocalCacheManager.saveUserSelectedPayType(payTask.getPayChannelName())
                    // From here the pay task reports the result through the same callback.
                    payTask.goRealPay(activity, payInfo, callback)
                }

                // The HTTP code goes only to the log; the caller gets 60001 with the error's
                // detailed debug message.
                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    XDLogger.e("startCNNativePayProcess error: $httpErrCode, ${xdgError.getDetailDebugMsg()}")
                    callback?.onPaymentCallbackReal(LegacyPaymentResult(60001, xdgError.getDetailDebugMsg()), null)
                }
            }, true)
    }

    /**
     * Tells the player how the payment ended.
     */
    fun showPurchaseResult(activity: Activity, result: LegacyPaymentResult, extendsObj: Any?, trace: PaymentLogTrace) {
        XDLogger.i("purchase result ${result.code} ${result.debugMessage ?: ""}, session ${trace.eventSessionId}")
        // Picks a string resource name by code, e.g. 60010 gives tds_pay_cancel, and any other
        // code, such as 60001, gives tds_pay_fail.
        val name = when (result.code) {
            60000 -> "tds_pay_success"
            60010 -> "tds_pay_cancel"
            60040 -> "tds_pay_net_fail"
            else -> "tds_pay_fail"
        }
        // The text is looked up by resource name, not by id.
        ToastUtils.showShort(activity, Res.getStringValue(activity, name))
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance;
         * the private constructor leaves getInstance as the only way to get one.
         */
        private val INSTANCE by lazy { TDSGlobalPaymentComponent() }

        @JvmStatic
        fun getInstance(): TDSGlobalPaymentComponent = INSTANCE
    }
}
