/*
 * Wraps the Retrofit payment service in RxJava streams covering channel pre-checks, order
 * creation, SKU and order-status queries, repay orders and certificate upload, and records each
 * step in payment analytics. Methods that take a trace log their start event when they are called,
 * not when the stream is subscribed. Outcome events are attached through doOnSuccess, doOnNext or
 * doOnError, which leave the emitted values and errors unchanged. Some methods also write the
 * trade number into the shared trace. The service itself is built lazily on first use.
 */
package com.xd.sdk.payment.utils

import io.reactivex.Observable
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.data.dto.response.RepayOrdersResponse
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.service.PaymentApi
import io.reactivex.Single
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic
import retrofit2.Response

object PaymentApiManager {

    /**
     * A response with a null or empty url is logged as a failure but is still emitted to the
     * subscriber unchanged.
     */
    @JvmStatic
    fun channelPreCheck(
        params: ChannelPreCheckParams, trace: PaymentLogTrace?
    ): Single<ChannelPreCheckConfig> {
        PaymentLogger.channelPreCheck(trace)
        return paymentApi.channelPreCheck(params).doOnSuccess {
            if (it.url.isNullOrEmpty()) {
                PaymentLogger.channelPreCheckFailed(trace, "url is null or empty.")
            } else {
                PaymentLogger.openChannelPreCheckWeb(trace)
            }
        }.doOnError {
            PaymentLogger.channelPreCheckFailed(trace, it.message)
        }
    }

    /**
     * Follows the same logging pattern as channelPreCheck: a missing url is recorded as failed,
     * yet the config is still delivered.
     */
    @JvmStatic
    fun checkGoogleThirdPartyStatus(
        params: CheckGoogleThirdPartyParams, trace: PaymentLogTrace?
    ): Single<GoogleThirdPartyConfig> {
        PaymentLogger.checkThird(trace)
        return paymentApi.checkGoogleThirdPartyStatus(params).doOnSuccess {
            if (it.url.isNullOrEmpty()) {
                PaymentLogger.checkThirdFailed(trace, "url is null or empty.")
            } else {
                PaymentLogger.openWeb(trace)
            }
        }.doOnError {
            PaymentLogger.checkThirdFailed(trace, it.message)
        }
    }

    /**
     * Success is judged by region. In the CN region the order needs a payUrl; elsewhere it needs a
     * tradeNo. For example, a CN result with a tradeNo but an empty payUrl is logged as failed.
     */
    @JvmStatic
    fun createInternalOrder(
        params: CheckPayParams, trace: PaymentLogTrace?
    ): Single<CheckPayResult> {
        PaymentLogger.createOrder(trace)
        return paymentApi.createInternalOrder(params).doOnSuccess {
            // The tradeNo is stored before success is judged, so a failure event can also carry
            // it.
            if (it != null) {
                trace?.tradeNo = it.tradeNo
            }
            if (isInternalOrderSuccess(it)) {
                PaymentLogger.orderCreateSuccess(trace)
            } else {
                PaymentLogger.orderCreateFailed(trace, "-1", getInternalOrderFailureReason(it))
            }
        }.doOnError {
            XDLogger.e("createInternalOrder error: $it")
            // An XDGError contributes its numeric code as text and its detail message. Any other
            // throwable maps to "-1" and its message, which may be null.
            val pair = if (it is XDGError) {
                it.code.toString() to it.getDetailDebugMsg()
            } else {
                "-1" to it.message
            }
            PaymentLogger.orderCreateFailed(
                trace, pair.first, pair.second
            )
        }
    }

    /**
     * Because the stream carries the raw Retrofit Response, HTTP error statuses can arrive through
     * onNext rather than onError. Such a response is logged as failed unless it is successful, has
     * a body and has a non-empty payUrl.
     */
    @JvmStatic
    fun createOrder(params: ScanQRCodeCheckPayParams,trace: PaymentLogTrace?) :
            Observable<Response<CheckPayResult>>{
        PaymentLogger.createOrder(trace)
        return paymentApi.createScanQRCodeOrder(params).toObservable()
            .doOnNext {
                val result = it.body()
                if (it.isSuccessful() && result != null && !result.payUrl.isNullOrEmpty()) {
                    if (trace != null) {
                        // Unlike createInternalOrder, the trace gets the tradeNo only on success,
                        // and a null tradeNo is stored as "".
                        trace.tradeNo = result.tradeNo ?: ""
                    }
                    PaymentLogger.orderCreateSuccess(trace)
                } else {
                    PaymentLogger.orderCreateFailed(
                        trace, "-1", "error create internal order, payUrl is null or empty"
                    )
                }
            }.doOnError {
                XDLogger.e("createOrder error: $it")
                val pair = if (it is XDGError) {
                    it.code.toString() to it.getDetailDebugMsg()
                } else {
                    "-1" to it.message
                }
                PaymentLogger.orderCreateFailed(
                    trace, pair.first, pair.second
                )
            }
    }

    private fun isInternalOrderSuccess(result: CheckPayResult?): Boolean {
        if (result == null) {
            return false
        }
        return if (XDConfigManager.getInstance().isRegionTypeCN()) {
            !result.payUrl.isNullOrEmpty()
        } else {
            !result.tradeNo.isNullOrEmpty()
        }
    }

    /**
     * The reason texts mirror the branches of isInternalOrderSuccess, so the two must change
     * together.
     */
    private fun getInternalOrderFailureReason(result: CheckPayResult?): String {
        if (result == null) {
            return "create internal order, checkPayResult is null"
        }
        return if (XDConfigManager.getInstance().isRegionTypeCN()) {
            "create internal order, payUrl is null or empty"
        } else {
            "create internal order, tradeNo is null or empty"
        }
    }

    @JvmStatic
    fun queryGameProductSkuInfo(
        productIds: List<String>?, region: String?
    ): Observable<List<ProductSkuInfo>> {
        return paymentApi.queryGameProductSkuInfo(
            productIds.toQueryString(), region
        ).toObservable()
    }

    @JvmStatic
    fun queryGameProductSkuInfoV2(productIds: List<String>?): Single<List<ProductSkuInfo>> {
        return paymentApi.queryGameProductSkuInfoV2(productIds.toQueryString())
    }

    /**
     * A missing config or appId sends an empty appId instead of failing locally.
     */
    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatusData> {
        return paymentApi.queryScanQRCodeOrderStatus(
            XDConfigManager.getInstance().xdConfig?.appId ?: "", tradeNo
        ).toObservable()
    }

    @JvmStatic
    fun queryRepayOrders(): Single<RepayOrdersResponse> {
        val id = GlobalUserStore.getCurrentXDUser()?.id
        // Without a logged-in user id, the method returns error 60001 and makes no network call.
        if (id.isNullOrEmpty()) {
            return Single.error(
                XDGError(60001, "please login first")
            )
        }
        return paymentApi.fetchRepayOrders(id)
    }

    /**
     * For example, ["a", "b"] becomes "a,b", while a null or empty list becomes "".
     */
    private fun List<String>?.toQueryString(): String {
        return if (this.isNullOrEmpty()) "" else this.joinToString(",")
    }

    /**
     * All three events carry productId, tradeNo and bankTradeNo. A result whose isSuccess is false
     * is logged with code "-1" but is still emitted as a success.
     */
    @JvmStatic
    fun uploadPayCertificate(
        params: UploadCertificateParams, trace: PaymentLogTrace?
    ): Single<SubmitOrderResult> {
        PaymentLogger.uploadPurchaseToken(
            trace, params.productId, params.tradeNo, params.bankTradeNo
        )
        return paymentApi.uploadPayCertificate(params).doOnSuccess {
            if (it.isSuccess) {
                PaymentLogger.uploadPurchaseTokenSuccess(
                    trace, params.productId, params.tradeNo, params.bankTradeNo
                )
            } else {
                PaymentLogger.uploadPurchaseTokenFailed(
                    trace, params.productId, params.tradeNo, params.bankTradeNo,
                    "-1", "submitOrderResult isSuccess false"
                )
            }
        }.doOnError {
            XDLogger.e("uploadPayCertificate error: $it")
            val pair = if (it is XDGError) {
                it.code.toString() to it.getDetailDebugMsg()
            } else {
                "-1" to (it.message ?: "unknown error")
            }
            PaymentLogger.uploadPurchaseTokenFailed(
                trace, params.productId, params.tradeNo, params.bankTradeNo,
                pair.first, pair.second
            )
        }
    }

    /**
     * The lambda runs once, under a lock, on the first call to any method that touches the
     * service. Its position after the methods therefore does not matter.
     */
    private val paymentApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(PaymentApi::class.java)
    }
}
