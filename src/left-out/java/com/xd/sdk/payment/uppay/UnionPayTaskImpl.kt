/*
 * Implements the UnionPay channel of AbsPayTask. goRealPay rejects an empty order string at once.
 * Otherwise it subscribes to the CloudQuickPayActivity broadcast channel and then launches that
 * activity with the order. The activity's numeric result comes back through the receiver as an
 * XDGPaymentResult with a short message, so registration has to happen before startActivity.
 */
package com.xd.sdk.payment.uppay

import android.app.Activity
import android.content.Intent
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult

class UnionPayTaskImpl : AbsPayTask(){
    override fun goRealPay(activity: Activity, orderInfoStr: String?, callback: XDGPaymentCallback<Any>?) {
        if (orderInfoStr.isNullOrEmpty()) {
            callback?.onPaymentCallbackReal(XDGPaymentResult(-1, "made a exception while start UnionPay, the orderInfoStr is null or empty"), purchaseEventParametersBean)
            return
        }
        // Any receiver left from an earlier payment is removed first, so only this call's callback
        // gets the result; the broadcast map is ignored.
        SimpleLocalBroadcastManager.getBroadCastManager(CloudQuickPayActivity.RECEIVER_NAME).also {
            it.unRegisterReceiver()
        }.registerReceiver { code, map ->
            SimpleLocalBroadcastManager.getBroadCastManager(CloudQuickPayActivity.RECEIVER_NAME).unRegisterReceiver()
            callback?.onPaymentCallbackReal(
                    XDGPaymentResult(
                            code,
                            getDebugMessage(code)
                    ),
                    purchaseEventParametersBean
            )
        }
        activity.startActivity(Intent(activity, CloudQuickPayActivity::class.java).putExtra("extra_orderInfo", orderInfoStr))
    }
    override fun getPayChannelType(): Int {
        return 21
    }

    override fun getPayChannelName(): String {
        return "CloudQuickPay"
    }

    /**
     * These codes match the ones sent by CloudQuickPayActivity: 0 gives an empty message, 1 a
     * user-cancel text, and any other code an unknown-error text.
     */
    private fun getDebugMessage(code: Int): String {
        return when (code) {
            0 -> {
                ""
            }
            1 -> {
                "用户取消"
            }
            else -> {
                "未知错误"
            }
        }
    }
}
