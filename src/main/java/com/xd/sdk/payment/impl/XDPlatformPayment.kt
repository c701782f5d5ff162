/*
 * Serves as the common base for platform payments. It builds the query parameters for the web
 * payment page, reports pending-purchase operations as unsupported with error 60030, and looks up
 * product details through PaymentApiManager. generateWebPaymentParams reads
 * PaymentLogger.activeWebTrace, so callers set that trace before calling it. Product queries run
 * on the IO scheduler and deliver results on the Android main thread.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.rest.SignHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal abstract class XDPlatformPayment : BasePayment(), IPaymentFeatures {

    /**
     * Returns a fresh mutable map on each call. The region key is present only when known, while
     * every other key is always set.
     */
    protected fun generateWebPaymentParams(activity: Activity, paymentParams: XDGPaymentParams): Map<String, String> {
        val params = mutableMapOf<String, String>()
        with(params) {
            // The region is sent only when it is known
            EnvHelper.getTargetCountryOrRegion()?.ifEmpty { null }?.let { this["region"] = it }

            // Integer division truncates to whole seconds, for example 12345 ms gives "12".
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            // The sign is the md5 of productId + roleId + serverId + timestamp + clientId,
            // followed by "," and the same timestamp. A null clientId is concatenated as the text
            // "null" by Kotlin string templating.
            val sign = StringBuilder().apply {
                this.append(
                    SignHelper.md5(
                        paymentParams.productId
                                + paymentParams.roleId
                                + paymentParams.serverId
                                + timestamp
                                + XDConfigManager.getInstance().xdConfig?.clientId
                    )
                )
                this.append(',').append(timestamp)
            }.toString()

            this["orderId"] = paymentParams.gameOrderId
            this["serverId"] = paymentParams.serverId
            this["roleId"] = paymentParams.roleId
            // A missing config sends an empty appId instead of omitting the key.
            this["appId"] = XDConfigManager.getInstance().xdConfig?.appId.orEmpty()
            this["lang"] = Res.getLang()
            this["productSkuCode"] = paymentParams.productId
            this["extras"] = paymentParams.ext
            // This is empty when no web trace is active.
            this["eventSessionId"] = PaymentLogger.activeWebTrace?.eventSessionId.orEmpty()
            this["platform"] = "Android"
            this["sdkVer"] = "7.7.3"
            // The value is "1" or "0" depending on whether WeChat is installed on the device.
            this["wxApp"] = if (WeChatUtils.isWeChatAppInstalled(activity)) "1" else "0"
            this["sign"] = sign
            // Cloud takes precedence over sandbox. Only when neither check is true is "local"
            // sent.
            this["env"] = TapSDKWrapper.isRunInCloud().let {
                if (it) "cloud" else TapSDKWrapper.isRunInSandbox().let { sandbox ->
                    if (sandbox) "sandbox" else "local"
                }
            }
        }
        return params
    }

    override fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>
    ) {
        // Both pending-purchase operations fail at once through the callback without any network
        // call.
        XDLogger.w("handlePendingTransaction is unsupported")
        callback.onError(XDGError(60030, "handlePendingTransaction is unsupported"))
    }

    override fun queryPendingPurchases(callback: PaymentResultCallback<List<XDGPendingPurchase>>) {
        XDLogger.w("NormalPay queryPendingTransactions is unsupported")
        callback.onError(XDGError(60030, "queryPendingTransactions is unsupported"))
    }

    override fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<List<XDGProductInfo>>
    ) {
        // Missing SKU fields become empty strings, so every XDGProductInfo is built with non-null
        // values.
        PaymentApiManager.queryGameProductSkuInfoV2(productIds)
            .map {
                it.map { sku ->
                    XDGProductInfo(sku.productSkuCode ?: "", sku.displayPrice ?: "", sku.productSkuName ?: "", sku.desc ?: "")
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProductIdsObserver() {
                // The mapped list arrives here on the main thread and is passed through to the
                // caller unchanged.
                override fun onGetProductList(productSkuInfo: List<XDGProductInfo>) {
                    callback.onSuccess(productSkuInfo)
                }

                override fun onError(error: XDGError) {
                    callback.onError(error)
                }
            })
    }
}
