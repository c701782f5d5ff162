/*
 * Carries out a UnionPay session. It reads the order JSON from the launching Intent, takes its tn
 * field and passes it to b_2.O. It then maps the pay_result extra from onActivityResult to a code.
 * Results go back over the SimpleLocalBroadcastManager channel named RECEIVER_NAME, which
 * UnionPayTaskImpl registers on before starting this activity, and sendResult finishes the
 * activity after each broadcast.
 */
package com.xd.sdk.payment.uppay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.unionpay.b_2
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import org.json.JSONObject

class CloudQuickPayActivity: Activity() {
    companion object{
        const val RECEIVER_NAME = "cloud_quick_pay_receiver"
    }

    /**
     * This is null when the extra is absent, and the empty check in onCreate treats null and empty
     * the same way.
     */
    private val orderInfoStr: String? by lazy {
        intent?.getStringExtra("extra_orderInfo")
    }

    private fun sendResult(code: Int, arg: Map<String,Any> = emptyMap()) {
        val trigger = SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
        trigger.sendBroadcast(code, arg)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bundle = data?.extras
        val result = bundle?.getString("pay_result")
        XDLogger.i("CloudQuickPay result: $result")
        // "success" maps to 0 and "cancel" to 1; anything else, including a missing data Intent or
        // extra, becomes -1.
        when (result) {
            "success" -> {
                sendResult(0)
            }
            "cancel" -> {
                sendResult(1)
            }
            else -> {
                sendResult(-1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val orderInfo = orderInfoStr
        if (orderInfo.isNullOrEmpty()) {
            sendResult(-1)
            finish()
            return
        }
        // A missing tn yields an empty string from optString, which is still passed to b_2.O; a
        // JSON parse failure skips the call.
        kotlin.runCatching {
            val order = JSONObject(orderInfo)
            order.optString("tn")
        }.onSuccess { tn ->
            b_2.O(this, null, null, tn, "00")
        }.onFailure {
            sendResult(-1)
        }
    }

}
