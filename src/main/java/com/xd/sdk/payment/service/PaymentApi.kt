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

import f0.a_2
import f0.f_2
import f0.o_2
import f0.s
import f0.t_2

import io.reactivex.Single

import retrofit2.u

interface PaymentApi {

    /**
     * productIds is sent as a single string under "skus". region may be null, and the V2 query
     * takes no region at all.
     */
    @f_2("/payment/product/v1/query/game/skus")
    fun queryGameProductSkuInfo(@t_2("skus") productIds: String, @t_2("region") region: String?): Single<List<ProductSkuInfo>>

    @f_2("/payment/product/v2/query/game/skus")
    fun queryGameProductSkuInfoV2(@t_2("skus") productIds: String): Single<List<ProductSkuInfo>>

    /**
     * Same path as createScanQRCodeOrder. The two differ only in parameter type and return
     * wrapper.
     */
    @o_2("/trade/v1/client/createOrder")
    fun createInternalOrder(@a_2 params: CheckPayParams): Single<CheckPayResult>

    /**
     * 创建支付二维码订单
     * @param params 创建订单参数
     * @return 服务端返回的原始响应，包含HTTP状态码和响应头
     */
    @o_2("/trade/v1/client/createOrder")
    fun createScanQRCodeOrder(@a_2 params: ScanQRCodeCheckPayParams): Single<u<CheckPayResult>>

    /**
     * 查询 WebTradeNo 的订单状态
     */
    @f_2("/order/v1/web/{appId}/{tradeNo}")
    fun queryScanQRCodeOrderStatus(
        @s("appId") appId: String,
        @s("tradeNo") tradeNo: String
    ): Single<OrderStatusData>

    @o_2("/payment/config/v1/channel/preCheck")
    fun channelPreCheck(
        @a_2 params: ChannelPreCheckParams
    ): Single<ChannelPreCheckConfig>

    @o_2("/payment/config/v1/google/thirdParty")
    fun checkGoogleThirdPartyStatus(@a_2 params: CheckGoogleThirdPartyParams): Single<GoogleThirdPartyConfig>

    @f_2("/order/v1/user/repayOrders")
    fun fetchRepayOrders(@t_2("userId") userId: String): Single<RepayOrdersResponse>

    @o_2("/callback/v1/client/pay/notify")
    fun uploadPayCertificate(@a_2 params: UploadCertificateParams): Single<SubmitOrderResult>

}
