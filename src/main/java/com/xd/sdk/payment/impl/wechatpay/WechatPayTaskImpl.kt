/*
 * Starts a WeChat payment directly through the WeChat SDK and turns the result relayed by
 * WXPayEntryActivity into a LegacyPaymentResult for the caller. goRealPay first checks the
 * configured app id and the order string, registers a receiver on
 * WXPayEntryActivity.WX_BROAD_CAST_NAME, then builds a PayReq from the order string and sends it.
 * Failures found before or while sending are reported to the callback at once; after a successful
 * send the outcome arrives later, through the receiver.
 */
package com.xd.sdk.payment.impl.wechatpay

import android.app.Activity

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.wallet.LegacyPaymentResult

import java.net.URLDecoder

class WechatPayTaskImpl : AbsPayTask() {

    /**
     * Created and registered with the app id on the first goRealPay that gets that far, then
     * reused by later calls on the same instance.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Parses a URL-encoded query string into PayReq fields. Example: "appid=a%26b&package=x%3Dy"
     * gives appId "a&b" and packageValue "x=y"; limit = 2 keeps any later = inside the value.
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val map = HashMap<String, String>()
        orderInfoStr.split("&").run {
            forEach {
                try {
                    // A pair without = has no index 1, so the exception is logged and that pair
                    // skipped; a repeated key keeps its last value.
                    it.split("=", limit = 2).run {
                        map.put(
                            URLDecoder.decode(get(0), "UTF-8"),
                            URLDecoder.decode(get(1), "UTF-8")
                        )
                    }
                } catch (e: Exception) {
                    XDLogger.e("parseOrderInfoStr error: ${e.message}")
                }
            }
        }

        val payReq = PayReq()

        try {
            payReq.run {
                // Keys absent from the string leave the matching PayReq field null.
                appId = map["appid"]
                partnerId = map["partnerid"]
                prepayId = map["prepayid"]
                packageValue = map["package"]
                nonceStr = map["noncestr"]
                timeStamp = map["timestamp"]
                sign = map["sign"]
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("payreq params: appId=$appId, partnerId=$partnerId, prepayId=$prepayId, packageValue=$packageValue, nonceStr=$nonceStr, timeStamp=$timeStamp, sign=$sign")
                }
            }
        } catch (e: Exception) {
            XDLogger.e("parseOrderInfoStr generate request error: ${e.message}")
        }

        return payReq
    }

    override fun getPayChannelName(): String = "WeChatPay"

    override fun getPayChannelType(): Int = 3

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: LegacyPaymentCallback<Any>?
    ) {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val weChatAppId = xdConfig?.weChatConfig?.appId
        // These checks report and return before any receiver is registered.
        if (weChatAppId.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60020,
                    "the wx_app_id is null or empty, please check your XDConfig.json file"
                ), purchaseEventParametersBean
            )
            return
        }
        if (orderInfoStr.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60001,
                    "made a exception while start WechatPay, the orderInfoStr is null or empty"
                ), purchaseEventParametersBean
            )
            return
        }
        val manager = SimpleLocalBroadcastManager.getBroadCastManager(WXPayEntryActivity.WX_BROAD_CAST_NAME)
        manager.unRegisterReceiver()
        // Maps the relayed action: success gives 60000 with no message, cancel gives 60010, and
        // failure or any other action gives 60001 with the errStr sent as msg.
        manager.registerReceiver { action, result ->
            val msg = try {
                (result as Map<*, *>)["msg"] as? String
            } catch (e: Exception) {
                XDLogger.e(e.message)
                ""
            }
            when (action) {
                WXPayEntryActivity.RESULT_ACTION_SUCCESS -> {
                    paymentCallback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60000, null),
                        purchaseEventParametersBean
                    )
                }

                WXPayEntryActivity.RESULT_ACTION_CANCEL -> {
                    paymentCallback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60010, "user cancel"),
                        purchaseEventParametersBean
                    )
                }

                else -> {
                    paymentCallback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60001, msg),
                        purchaseEventParametersBean
                    )
                }
            }
        }

        try {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(
                    activity,
                    weChatAppId,
                    true
                )
                wxApi?.registerApp(weChatAppId)
            }
            //判断是否安装了微信客户端
            if (wxApi?.isWXAppInstalled() == false) {
                paymentCallback?.onPaymentCallbackReal(
                    LegacyPaymentResult(
                        60001,
                        "WeChat not installed"
                    ), purchaseEventParametersBean
                )
                return
            }
            // A true return only means the request was handed to WeChat; the payment outcome comes
            // later via the receiver.
            if (wxApi?.sendReq(parseOrderInfoStr(orderInfoStr)) == true) {
                return
            }
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60001,
                    "WechatPay send request return false"
                ), purchaseEventParametersBean
            )
        } catch (t: Throwable) {
            // Any throwable from creating the API or sending is logged and reported as 60001 with
            // its message.
            XDLogger.e("wxApi sendReq fail: ${t.message}")
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60001,
                    t.message
                ), purchaseEventParametersBean
            )
        }
    }
}
