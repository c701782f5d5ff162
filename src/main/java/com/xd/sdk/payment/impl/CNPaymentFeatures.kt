/*
 * Runs the native purchase flow for one product. After validation it queries the product's SKU,
 * checks the sale price against a compliance payment limit, and asks the server for a channel
 * pre-check. It then either opens the web page the pre-check returns or goes on to regular
 * checkout. Each network step runs on the IO scheduler, handles its result on the main thread and
 * then calls the next private method, so the order is fixed. The PaymentLogTrace created in
 * payWithParams is passed through every step, so all logging for one purchase shares it. Each
 * ending reached here is reported to the caller's PaymentResultCallback, mostly through
 * notifyPaymentResult.
 */
package com.xd.sdk.payment.impl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import android.app.Activity

import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.entities.ADsPurchaseBean
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckExtraParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckUrlParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.LegacyOrderInfo
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.ui.checkout.CheckoutDialog
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams

import io.reactivex.observers.DisposableSingleObserver

import java.math.BigDecimal

internal class CNPaymentFeatures : XDPlatformPayment() {

    /**
     * Validation failures go straight to the callback before any trace exists, so nothing is
     * logged for them. Only a valid request creates the trace and logs the request before the flow
     * starts.
     */
    override fun payWithParams(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<in XDGOrderInfo>) {
        when (val result = validatePayment(activity, paymentParams)) {
            is XDResult.Success -> {
                val paymentTrace = PaymentLogTrace.nativePay(paymentParams.productId)
                PaymentLogger.logPaymentRequest(paymentTrace)
                startPaymentFlow(activity, paymentParams, paymentTrace, callback)
            }
            is XDResult.Failure -> {
                callback.onError(result.error)
            }
        }
    }

    private fun startPaymentFlow(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        fetchProductSkuInfo(activity, paymentParams, paymentTrace, callback)
    }

    private fun fetchProductSkuInfo(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // The loading indicator is shown before the query. Both the failure branch and the success
        // branch dismiss it before doing anything else.
        activity.showLoading()
        // Only the one requested product id is queried, for the target country or region.
        TDSGlobalPaymentComponent.getInstance()
            .queryGameProductSkuInfo(
                listOf(paymentParams.productId),
                EnvHelper.getTargetCountryOrRegion()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<List<ProductSkuInfo>> {
                // The HTTP status code is not used; only the XDGError reaches the caller.
                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    LoadingManager.dismissLoading()
                    notifyPaymentResult(callback, paymentTrace, error = xdgError)
                }

                override fun onSuccess(t: List<ProductSkuInfo>) {
                    LoadingManager.dismissLoading()

                    // An empty list fails with code 60001. Any entries after the first are
                    // ignored.
                    var productSkuInfo = t.firstOrNull()

                    if (productSkuInfo == null) {
                        notifyPaymentResult(callback, paymentTrace, error = XDGError(60001, "query product sku info result is null or empty."))
                    } else {
                        checkPaymentLimit(activity, paymentParams, productSkuInfo, paymentTrace, callback)
                    }
                }
            }))
    }

    private fun checkPaymentLimit(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // The price is converted to integer fen (hundredths). A zero, negative, missing or
        // unparseable price skips the compliance check and goes straight to the pre-check.
        val priceFen = resolvePriceFen(productSkuInfo.salePrice)
        if (priceFen <= 0) {
            performChannelPreCheck(activity, paymentParams, productSkuInfo, paymentTrace, callback)
            return
        }

        // There is no subscribeOn here, so the check runs on whatever scheduler the returned
        // Single uses; only its result is moved to the main thread. A false result fails with
        // 63003 and an error fails with 60001, and neither path reaches the pre-check.
        TapComplianceHelper.checkPaymentEnable(activity, priceFen)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Boolean>() {
                override fun onSuccess(t: Boolean) {
                    if (t) {
                        XDLogger.i("check payment enable: allowed")
                        performChannelPreCheck(activity, paymentParams, productSkuInfo, paymentTrace, callback)
                    } else {
                        XDLogger.i("unexpected result false, checkPaymentLimit failed")
                        notifyPaymentResult(callback, paymentTrace, error = XDGError(63003, "Payment failed: price exceed"))
                    }
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("checkPaymentLimit failed: " + e.message)
                    notifyPaymentResult(callback, paymentTrace, error = XDGError(60001, "Payment failed: price exceed"))
                }
            })
    }

    private fun performChannelPreCheck(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // An error from the pre-check request is not reported to the caller; the flow falls back
        // to regular checkout instead. A null or empty url in the response also leads to regular
        // checkout.
        activity.showLoading()
        PaymentApiManager.channelPreCheck(
            createChannelPreCheckParams(activity, paymentParams, productSkuInfo, paymentTrace),
            paymentTrace
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<ChannelPreCheckConfig>() {
                override fun onError(e: Throwable) {
                    LoadingManager.dismissLoading()
                    continueNormalPayment(activity, paymentParams, productSkuInfo, paymentTrace, callback)
                }

                override fun onSuccess(config: ChannelPreCheckConfig) {
                    LoadingManager.dismissLoading()

                    val webUrl = config.url
                    if (webUrl.isNullOrEmpty()) {
                        continueNormalPayment(activity, paymentParams, productSkuInfo, paymentTrace, callback)
                    } else {
                        openChannelPreCheckWeb(activity, webUrl, paymentParams, productSkuInfo, paymentTrace, callback)
                    }
                }
            })
    }

    private fun openChannelPreCheckWeb(
        activity: Activity,
        url: String,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // The result order info is built before the page opens, so the success branch reports the
        // caller's own order fields.
        val webParams = WebParams.newBuilder().activity(activity).url(url).build()
        val resultOrderInfo = buildResultOrderInfo(paymentParams)
        WebRequest.openWebPage(webParams) { _, data ->
            when {
                // Branch order matters: a continuePay value equal to the Boolean true wins over a
                // success state, while a string "true" would not match. Any other data, including
                // null data, is reported as a cancel with code 60010.
                data?.get("continuePay") == true -> {
                    continueNormalPayment(activity, paymentParams, productSkuInfo, paymentTrace, callback)
                }
                data?.get("state") == "success" -> {
                    XDLogger.i("on channel pre-check pay success")
                    notifyPaymentResult(callback, paymentTrace, orderInfo = resultOrderInfo)
                }
                else -> {
                    XDLogger.i("on channel pre-check pay cancel.")
                    notifyPaymentResult(callback, paymentTrace, error = XDGError(60010, "用户取消"))
                }
            }
        }
    }

    private fun continueNormalPayment(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>) {
        // In a sandbox or cloud environment the native checkout dialog is replaced by the web
        // payment flow. The trace is logged as a fallback and stored in
        // PaymentLogger.activeWebTrace before that flow starts.
        if (isRunInSandboxOrCloud()) {
            PaymentLogger.fallbackToWebPay(paymentTrace)
            PaymentLogger.activeWebTrace = paymentTrace
            val webPayment = CNWebPaymentFeatures()
            webPayment.payWithParams(activity, paymentParams, callback)
        } else {
            showCheckoutDialog(activity, paymentParams, productSkuInfo, paymentTrace, callback)
        }
    }

    private fun showCheckoutDialog(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // The dialog receives the legacy callback, which maps the legacy result back to the
        // caller's PaymentResultCallback.
        val resultOrderInfo = buildResultOrderInfo(paymentParams)
        val dialogParams = buildPayDetailsParams(paymentParams)
        val legacyCallback = buildLegacyCallback(activity, paymentParams, paymentTrace, callback, resultOrderInfo)

        // This uses the platform Activity.fragmentManager, not a support-library manager.
        CheckoutDialog.newInstance(
            dialogParams,
            productSkuInfo,
            paymentTrace,
            legacyCallback
        ).show(activity.fragmentManager, "CheckoutDialog")
    }

    /**
     * Two callbacks are wired here. The outer onPaymentCallback maps code 60000 to
     * callback.onSuccess directly, bypassing notifyPaymentResult, so completion logging for this
     * path happens in the inner callback instead. The inner callback logs completion and the ad
     * purchase only for 60000, and always asks the payment component to show the purchase result.
     * A null result becomes an unknown error.
     */
    private fun buildLegacyCallback(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        paymentTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
        resultOrderInfo: XDGOrderInfo
    ): LegacyPaymentCallback<Any> {
        return object : LegacyPaymentCallback<Any>() {
            override fun onPaymentCallback(errorInfo: LegacyPaymentResult?, extendsObj: Any?) {
                errorInfo?.let {
                    if (it.code == 60000) {
                        callback.onSuccess(resultOrderInfo)
                    } else {
                        notifyPaymentResult(callback, paymentTrace, error = XDGError(it.code, it.debugMessage))
                    }
                } ?: notifyPaymentResult(callback, paymentTrace, error = XDGError.unknownError())
            }
        }.apply {
            fillOrderInfo(buildLegacyOrderInfo(paymentParams))
            setInnerCallBack { errorInfo, extendsObj ->
                if (errorInfo.code == 60000) {
                    PaymentLogger.paymentComplete(paymentTrace)
                    logAdsPurchase(extendsObj)
                }
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(activity, errorInfo, extendsObj, paymentTrace)
            }
        }
    }

    /**
     * Only ADPurchaseEventParamsBean payloads are logged; any other object is ignored. An
     * exception while building or sending the event is caught and logged as a warning, so ad
     * tracking cannot change the purchase result.
     */
    private fun logAdsPurchase(extendsObj: Any?) {
        if (extendsObj is ADPurchaseEventParamsBean) {
            try {
                val priceValue = extendsObj.revenue
                // BigDecimal.valueOf uses the double's decimal string form, so revenue 6.99 gives
                // 699.0 cents. By contrast, priceValue.toInt() below truncates 6.99 to 6.
                val cents = BigDecimal.valueOf(priceValue).movePointRight(2).toDouble()
                ADsSdkHelper.logPurchaseEvent(
                    ADsPurchaseBean(
                        "",
                        extendsObj.productName,
                        extendsObj.productID ?: "",
                        extendsObj.quantity?.toInt() ?: 0,
                        extendsObj.paymentChannel,
                        extendsObj.currency ?: "",
                        true,
                        priceValue.toInt(),
                        priceValue,
                        cents
                    )
                )
            } catch (ex: Throwable) {
                com.xd.sdk.core.log.XDLogger.w("ADsSdkHelper logPurchaseEvent error: " + ex.message)
            }
        }
    }

    private fun createChannelPreCheckParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentTrace: PaymentLogTrace
    ): ChannelPreCheckParams {
        // A missing config gives an empty client id instead of failing the request.
        val clientId = XDConfigManager.getInstance().xdConfig?.appId ?: ""

        // takeIf turns an empty or null region into null.
        val countryOrRegion = EnvHelper.getTargetCountryOrRegion().takeIf { !it.isNullOrEmpty() }
        val gameOrderId = paymentParams.gameOrderId
        val ext = paymentParams.ext
        val lang = Res.getLang()
        val eventSessionId = paymentTrace.eventSessionId
        val weChatInstalled = WeChatUtils.isWeChatAppInstalled(activity)
        // WeChat availability is sent as the string flag "1" or "0".
        val containsWeChat = if (weChatInstalled) "1" else "0"
        val sdkVersion = "7.7.3"
        val containsPayPal = ""
        val paymentType = "pt_sandbox_pay"

        // The arguments are positional, so their order must match the ChannelPreCheckUrlParams
        // constructor.
        val urlParams = ChannelPreCheckUrlParams(
            gameOrderId,
            ext,
            countryOrRegion,
            clientId,
            lang,
            eventSessionId,
            sdkVersion,
            "Android",
            containsWeChat,
            containsPayPal,
            paymentType
        )

        val productName = paymentParams.productId
        // This uses the same fen conversion as the limit check, so an unparseable price is sent as
        // 0.
        val productPriceInCents = resolvePriceFen(productSkuInfo.salePrice).toLong()
        val extraParams = ChannelPreCheckExtraParams(productName, productPriceInCents)

        val gameId = paymentParams.productId
        val roleId = paymentParams.roleId
        val serverId = paymentParams.serverId

        return ChannelPreCheckParams(25, gameId, roleId, serverId, urlParams, extraParams)
    }

    /**
     * The price is multiplied by 100 and truncated toward zero. For example, "6.00" gives 600 and
     * "0.015" gives 1, since 1.5 is truncated. A null price is treated as "0", and text that
     * BigDecimal cannot parse throws and returns 0 from the catch.
     */
    private fun resolvePriceFen(price: String?): Int {
        return try {
            val safePrice = price ?: "0"
            BigDecimal(safePrice).multiply(BigDecimal.valueOf(100L)).toInt()
        } catch (ex: Throwable) {
            0
        }
    }

    /**
     * Returns true if TapSDKWrapper reports either a sandbox or a cloud environment.
     */
    private fun isRunInSandboxOrCloud(): Boolean {
        return TapSDKWrapper.isRunInSandbox() || TapSDKWrapper.isRunInCloud()
    }

    private fun buildPayDetailsParams(paymentParams: XDGPaymentParams): PayDetailsParams {
        return PayDetailsParams.newBuilder()
            .setGameOrderId(paymentParams.gameOrderId)
            .setProductId(paymentParams.productId)
            .setRoleId(paymentParams.roleId)
            .setServerId(paymentParams.serverId)
            .setExt(paymentParams.ext)
            .build()
    }

    private fun buildResultOrderInfo(paymentParams: XDGPaymentParams): XDGOrderInfo {
        return XDGOrderInfo(
            paymentParams.gameOrderId,
            paymentParams.productId,
            paymentParams.serverId,
            paymentParams.roleId,
            paymentParams.ext
        )
    }

    /**
     * Only product, role, server, ext and game order id come from the params; every other field is
     * a fixed value.
     */
    private fun buildLegacyOrderInfo(paymentParams: XDGPaymentParams): LegacyOrderInfo {
        return LegacyOrderInfo(
            "",
            paymentParams.productId,
            paymentParams.roleId,
            paymentParams.serverId,
            paymentParams.ext,
            0,
            0,
            paymentParams.gameOrderId,
            false
        )
    }

    /**
     * orderInfo takes precedence: when it is given, the purchase is logged as complete and
     * reported as a success, even if an error is also passed. When neither is given, an unknown
     * error is reported. Failures are logged with the code as a string and the message before the
     * callback fires.
     */
    private fun notifyPaymentResult(
        callback: PaymentResultCallback<in XDGOrderInfo>,
        paymentTrace: PaymentLogTrace,
        orderInfo: XDGOrderInfo? = null,
        error: XDGError? = null
    ) {
        orderInfo?.let {
            PaymentLogger.paymentComplete(paymentTrace)
            callback.onSuccess(it)
            return
        }

        val failure = error ?: XDGError.unknownError()
        PaymentLogger.paymentFailed(paymentTrace, failure.code.toString(), failure.message)
        callback.onError(failure)
    }
}
