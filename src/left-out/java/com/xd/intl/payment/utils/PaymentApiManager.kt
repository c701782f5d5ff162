/*
 * Wraps the lazily built PaymentApi service to create scan-QR-code orders, look up product SKUs,
 * poll order status and fetch refund lists, all as Rx streams. Order creation also reports its
 * outcome to PaymentLogger: the error code on failure, or the trade number and a success event on
 * a usable response.
 */
package com.xd.intl.payment.utils

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.OrderStatusData
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.RefundDetailsWrapper
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import com.xd.intl.payment.service.PaymentApi
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response

object PaymentApiManager {
    /**
     * Resolved once on first access, then shared by every call here.
     */
    private val _paymentApi by lazy {
        Api.getInstance().getXDBizService(PaymentApi::class.java)
    }

    @JvmStatic
    fun createOrder(params: ScanQRCodeCheckPayParams): Observable<Response<CheckPayResult>> {
        PaymentLogger.getInstance()
            .createOrder()
        val api = _paymentApi
            .createScanQRCodeOrder(params)
            .onErrorResumeNext { error: Throwable ->
                XDLogger.e("createInternalOrder error: $error")
                if (error is XDGError) {
                    PaymentLogger.getInstance().orderCreateFailed(error.code.toString(), error.detailDebugMsg)

                } else {
                    PaymentLogger.getInstance().orderCreateFailed("-1", error.message)
                }
                Observable.error(error)
            }.flatMap { response ->
                if (response != null && response.isSuccessful && response.body() != null) {
                    PaymentLogger.getInstance().setPaymentProcessTradeNo(response.body()?.tradeNo ?: "")
                    PaymentLogger.getInstance().orderCreateSuccess()
                } else {
                    PaymentLogger.getInstance()
                        .orderCreateFailed("-1", "error create internal order, checkPayResult is null")
                }
                Observable.just(response)
            }

        return api
    }

    @JvmStatic
    fun queryGameProductSkuInfoV2(productIds: List<String>?): Single<List<ProductSkuInfo>> {
        // Sends all ids as one comma-separated value, e.g. ["a","b"] becomes "a,b"; a null list
        // sends an empty string.
        val allProductId = productIds?.joinToString(",") ?: ""
        return _paymentApi.queryGameProductSkuInfoV2(allProductId)
    }

    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatusData> {
        // Without a loaded config the appId is sent as an empty string.
        return _paymentApi.queryScanQRCodeOrderStatus(XDConfigManager.getInstance().getXdConfig()?.appId ?: "", tradeNo)
    }

    @JvmStatic
    fun queryRepayOrders(): Observable<RefundDetailsWrapper> {
        val uid = GlobalUserStore.getCurrentXDUser()?.id
        // A null or empty user id makes no request; the stream fails at once with XDGError -1.
        if (!uid.isNullOrEmpty()) {
            return _paymentApi.fetchRefundList(uid)
        }
        return Observable.error(XDGError(-1, "please login first"))
    }
}
