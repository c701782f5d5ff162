/*
 * Starts an Alipay payment by launching AlipayTaskActivity and turns the broadcast it sends back
 * into a LegacyPaymentResult for the caller. goRealPay registers a receiver under
 * AlipayTaskActivity.RECEIVER_NAME before starting the activity, which broadcasts its outcome from
 * its own callbacks. The receiver maps the reported resultStatusCode to a result code and passes
 * it, with the inherited purchaseEventParametersBean, to the callback.
 */
package com.xd.sdk.payment.impl.alipay

import android.app.Activity
import android.content.Intent

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.wallet.LegacyPaymentResult

class AlipayTaskImpl : AbsPayTask() {

    override fun getPayChannelName(): String {
        return "Alipay"
    }

    override fun getPayChannelType(): Int {
        return 4
    }

    override fun goRealPay(activity: Activity, orderInfoStr: String?, paymentCallback: LegacyPaymentCallback<Any>?) {

        val manager = SimpleLocalBroadcastManager.getBroadCastManager(AlipayTaskActivity.RECEIVER_NAME)
        // Unregisters first so the listener set up below is the one tied to this payment's
        // callback.
        manager.unRegisterReceiver()
        // A payload that is not a Map makes the cast throw, which is logged and leaves msg empty;
        // a missing key gives null.
        manager.registerReceiver { action, result ->
            var msg = try {
                (result as Map<*, *>)["msg"] as String?
            } catch (e: Exception) {
                XDLogger.e(e.message)
                ""
            }
            when (action) {
                AlipayTaskActivity.RESULT_ACTION_SUCCESS -> {
                    // A missing or unreadable status becomes null or "-1" and falls to the generic
                    // failure branch.
                    val resultCode = try {
                        (result as Map<*, *>)["resultStatusCode"] as String?
                    } catch (e: Exception) {
                        XDLogger.e(e.message)
                        "-1"
                    }
                    // Example: "9000" gives LegacyPaymentResult(60000, null), "6002" gives 60040,
                    // and an unlisted code such as "4000" gives 60001 carrying msg.
                    when (resultCode) {
                        "9000" -> {
                            paymentCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(60000, null),
                                purchaseEventParametersBean
                            )
                        }

                        "6001" -> {
                            paymentCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(60010, "用户取消"),
                                purchaseEventParametersBean
                            )
                        }
                        "6002" -> {
                            paymentCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(
                                    60040,
                                    "网络错误"
                                ), purchaseEventParametersBean
                            )
                        }

                        else -> {
                            //其他值就按照失败处理了
                            paymentCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(
                                    60001,
                                    msg
                                ), purchaseEventParametersBean
                            )
                        }
                    }
                }

                else -> {
                    paymentCallback?.onPaymentCallbackReal(
                        LegacyPaymentResult(
                            60001,
                            msg
                        ), purchaseEventParametersBean
                    )
                }
            }
        }

        // A null orderInfoStr is still sent; the activity then reports failure through the
        // receiver above.
        val intent = Intent(activity, AlipayTaskActivity::class.java)
        intent.putExtra(AlipayTaskActivity.EXTRA_ORDER_INFO, orderInfoStr)
        activity.startActivity(intent)
    }
}
