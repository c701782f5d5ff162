/*
 * Extends the check-pay parameters with a sub-channel code and passes every other argument
 * unchanged, in the same order, to CheckPayParams.
 */
package com.xd.sdk.payment.entities

/**
 * subChannelCode is the only property declared here; the other parameters lack val, so they are
 * not properties of this class itself.
 */
class ScanQRCodeCheckPayParams(
    appRoleId: String?,
    appServerId: String?,
    channelType: Int,
    currency: String?,
    orderType: Int,
    outTradeNo: String?,
    paymentType: Int,
    productId: String?,
    remark: String?,
    userId: String?,
    refundTradeNo: String?,
    eventSessionId: String?,
    price: String?,
    priceAmountMicros: String?,
    /**
     * 渠道二级code
     */
    val subChannelCode: String?
) : CheckPayParams (
    appRoleId,
    appServerId,
    channelType,
    currency,
    orderType,
    outTradeNo,
    paymentType,
    productId,
    remark,
    userId,
    refundTradeNo,
    eventSessionId,
    price,
    priceAmountMicros
)
