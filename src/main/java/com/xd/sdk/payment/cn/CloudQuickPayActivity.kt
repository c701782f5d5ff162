/*
 * Runs a UnionPay payment screen. It reads the order JSON passed in the intent, takes its "tn"
 * field and hands it to UPPayAssistEx.startPay. It then maps the "pay_result" string returned in
 * onActivityResult to a code: 60000 for success, 60010 for cancel, 60001 otherwise. Each code is
 * broadcast under RECEIVER_NAME just before the activity finishes, which is how UnionPayTaskImpl
 * gets the outcome.
 */
package com.xd.sdk.payment.cn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.unionpay.UPPayAssistEx
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import org.json.JSONObject

class CloudQuickPayActivity : Activity() {

    companion object {
        const val RECEIVER_NAME = "cloud_quick_pay_receiver"
    }

    /**
     * The broadcast is sent before finish() so the receiver registered by UnionPayTaskImpl gets
     * the code, and the extras default to an empty map.
     */
    private fun sendResult(action: Int, extraMap: Map<String, Any> = emptyMap()) {
        SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
            .sendBroadcast(action, extraMap)
        finish()
    }

    /**
     * The intent extra is read once, on first access, and is null when the activity was started
     * without it.
     */
    private val orderInfoStr by lazy {
        intent?.getStringExtra("extra_orderInfo")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val str = data?.extras?.getString("pay_result")
        XDLogger.i("CloudQuickPay result: $str")
        // Any other value, including a missing extra or a null intent, is reported as failure
        // 60001.
        if ("success" == str) {
            // 支付成功
            sendResult(60000)
        } else if ("cancel" == str) {
            sendResult(60010)
        } else {
            // 支付失败
            sendResult(60001)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val orderInfoStr = orderInfoStr
        if (orderInfoStr.isNullOrEmpty()) {
            sendResult(60001)
            finish()
            return
        }
        // token
        val tn = runCatching { JSONObject(orderInfoStr).optString("tn") }

        if (tn.isSuccess) {
            UPPayAssistEx.startPay(this, null, null, tn.getOrNull(), "00")
        } else {
            sendResult(60001)
        }

    }


}
