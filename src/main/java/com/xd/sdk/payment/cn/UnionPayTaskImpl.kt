/*
 * Starts a UnionPay payment for the payment flow. It first rejects an empty order string.
 * Otherwise it registers a receiver on the broadcast name that CloudQuickPayActivity sends to,
 * then launches that activity with the order. The result code that comes back is paired with a
 * message from getDebugMessage in a LegacyPaymentResult and passed to the callback.
 */
package com.xd.sdk.payment.cn

import android.app.Activity
import android.content.Intent
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.wallet.LegacyPaymentResult

class UnionPayTaskImpl : AbsPayTask() {
    override fun getPayChannelType(): Int {
        return 21
    }

    override fun getPayChannelName(): String {
        return "CloudQuickPay"
    }

    override fun goRealPay(
        activity: Activity, orderInfoStr: String?, paymentCallback: LegacyPaymentCallback<Any>?
    ) {
        // A null or empty order is reported right away as failure 60001, and no activity is
        // started.
        if (orderInfoStr.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60001,
                    "made a exception while start UnionPay, the orderInfoStr is null or empty"
                ), purchaseEventParametersBean
            )
            return
        }

        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager(CloudQuickPayActivity.RECEIVER_NAME)
        // Any receiver left under this name is cleared before a new one is registered, so one
        // handler gets the result. That handler unregisters itself before it calls the callback.
        broadCastManager.unRegisterReceiver()
        broadCastManager.registerReceiver { action, extra ->
            broadCastManager.unRegisterReceiver()
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(action, getDebugMessage(action)), purchaseEventParametersBean
            )
        }

        activity.startActivity(
            Intent(activity, CloudQuickPayActivity::class.java).putExtra(
                "extra_orderInfo", orderInfoStr
            )
        )

    }

    /**
     * Maps 60010 to a user-cancelled message and 60000 to an empty string. Every other code, such
     * as 60001, gets an unknown-error message.
     */
    private fun getDebugMessage(action: Int): String {
        return when (action) {
            60010 -> {
                "用户取消"
            }

            60000 -> {
                ""
            }

            else -> {
                "未知错误"
            }
        }
    }
}
