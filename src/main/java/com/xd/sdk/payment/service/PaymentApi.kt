/*
 * Retrofit interface declaring the payment backend's HTTP endpoints, each returning an RxJava
 * Single that emits one result per call. It covers product SKU queries, order creation, QR-code
 * order status lookup, channel pre-checks, a Google third-party config check, repay-order lookup
 * and payment certificate upload. Request bodies are serialized from the given parameter objects,
 * while query and path values come straight from the method arguments.
 */
package com.xd.sdk.payment.service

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

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import io.reactivex.Single

import retrofit2.Response

interface PaymentApi {

    /**
     * Retrofit omits a null region from the query string. All SKUs travel in the single skus
     * string, so the caller must build that string itself.
     */
    @GET("/payment/product/v1/query/game/skus")
    fun queryGameProductSkuInfo(@Query("skus") productIds: String, @Query("region") region: String?): Single<List<ProductSkuInfo>>

    @GET("/payment/product/v2/query/game/skus")
    fun queryGameProductSkuInfoV2(@Query("skus") productIds: String): Single<List<ProductSkuInfo>>

    /**
     * Posts to the same endpoint as createScanQRCodeOrder, but returns only the parsed body, so a
     * non-2xx response surfaces as an error of the Single.
     */
    @POST("/trade/v1/client/createOrder")
    fun createInternalOrder(@Body params: CheckPayParams): Single<CheckPayResult>

    /**
     * 创建支付二维码订单
     * @param params 创建订单参数
     * @return 服务端返回的原始响应，包含HTTP状态码和响应头
     */
    @POST("/trade/v1/client/createOrder")
    fun createScanQRCodeOrder(@Body params: ScanQRCodeCheckPayParams): Single<Response<CheckPayResult>>

    /**
     * 查询 WebTradeNo 的订单状态
     */
    @GET("/order/v1/web/{appId}/{tradeNo}")
    fun queryScanQRCodeOrderStatus(
        @Path("appId") appId: String,
        @Path("tradeNo") tradeNo: String
    ): Single<OrderStatusData>

    @POST("/payment/config/v1/channel/preCheck")
    fun channelPreCheck(
        @Body params: ChannelPreCheckParams
    ): Single<ChannelPreCheckConfig>

    @POST("/payment/config/v1/google/thirdParty")
    fun checkGoogleThirdPartyStatus(@Body params: CheckGoogleThirdPartyParams): Single<GoogleThirdPartyConfig>

    @GET("/order/v1/user/repayOrders")
    fun fetchRepayOrders(@Query("userId") userId: String): Single<RepayOrdersResponse>

    @POST("/callback/v1/client/pay/notify")
    fun uploadPayCertificate(@Body params: UploadCertificateParams): Single<SubmitOrderResult>

}
