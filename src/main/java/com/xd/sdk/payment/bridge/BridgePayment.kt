package com.xd.sdk.payment.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

/**
 * 支付渠道 API
 *
 * 供引擎桥接层调用的支付相关接口
 */
@BridgeService("XDGBridgePayment")
interface BridgePayment : IBridgeService {
    // region 内购机制
    /**
     * 创建支付订单
     *
     * @param paramsJson 支付参数（JSON格式）
     * @param callback 支付结果回调
     */
    @BridgeMethod("payWithParams")
    fun payWithParams(activity: Activity?, @BridgeParam("payWithParams") paramsJson: JSONObject?, callback: IBridgeCallback?)

    /**
     * 查询商品信息
     *
     * @param productIds 商品ID列表
     * @param callback 商品信息回调
     */
    @BridgeMethod("queryWithProductIds")
    fun queryWithProductIds(@BridgeParam("productIds") productIds: Array<String>?, callback: IBridgeCallback?)

    /**
     * 处理内购补单
     *
     * @param paramsJson 支付信息（JSON格式）
     * @param callback 补单结果回调
     */
    @BridgeMethod("handlePendingPurchase")
    fun handlePendingTransaction(activity: Activity?, @BridgeParam("handlePendingPurchase") paramsJson: JSONObject?, callback: IBridgeCallback?)

    /**
     * 查询待处理的内购订单
     *
     * @param callback 待处理订单回调
     */
    @BridgeMethod("queryPendingPurchases")
    fun queryPendingPurchases(callback: IBridgeCallback?)
    // endregion
}
