/*
 * Runs one Alipay payment inside its own activity and reports the outcome through a named local
 * broadcast instead of a return value. onCreate reads the order string from the launching intent,
 * runs PayTask.payV2 on an IO thread and handles its result on the main thread while a loading
 * view is shown. Each outcome, including an empty order string or a failure to start, ends with a
 * broadcast on RECEIVER_NAME followed by finish(), so a receiver must already be registered under
 * that name before this activity starts.
 */
package com.xd.sdk.payment.impl.alipay

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import android.app.Activity
import android.os.Bundle

import com.alipay.sdk.app.PayTask
import com.xd.sdk.common.base.AbstractSubscriber
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.CallbackStub
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

class AlipayTaskActivity : Activity() {


    /**
     * Stays null when the intent lacks EXTRA_ORDER_INFO, which sends onCreate to the failure
     * branch.
     */
    private var orderInfoStr: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        intent?.apply {
            orderInfoStr = getStringExtra(EXTRA_ORDER_INFO)
        }

        val map = HashMap<String, Any>()
        if (!orderInfoStr.isNullOrEmpty()) {
            try {
                val alipay = PayTask(this)
                // payV2 blocks until the payment ends, so it runs on Schedulers.io() and the
                // result is moved to the main thread, where the loading view is dismissed and the
                // activity finished.
                Observable.create<Map<String, String>> {
                    try {
                        val result: Map<String, String> = alipay.payV2(orderInfoStr, true)
                        it.onNext(result)
                        it.onComplete()
                    } catch (t: Throwable) {
                        it.onError(XDGError(60001, t.message))
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AbstractSubscriber<Map<String, String>>(object : CallbackStub<Map<String, String>>() {
                        override fun onStart() {
                            super.onStart()
                            showLoading(this@AlipayTaskActivity)
                        }

                        // A non-null result map is broadcast as RESULT_ACTION_SUCCESS whatever its
                        // resultStatus, leaving the receiver to judge the status code; a null map
                        // is broadcast as RESULT_ACTION_FAILED with the error text.
                        override fun onCallback(payResultMap: Map<String, String>?, xdgError: XDGError?) {
                            LoadingManager.dismissLoading()
                            var result: Any? = null
                            // The payResult label lets the nested block reach the Alipay result,
                            // since inside map.apply plain this, also the one broadcast below, is
                            // the outgoing map.
                            payResultMap?.apply payResult@{
                                result = this
                                map.apply {
                                    if (EnvHelper.isLogDebuggable()) {
                                        this@payResult.keys.forEach {
                                            XDLogger.d("Alipay result log: key->$it, value->${this@payResult[it]}")
                                        }
                                    }
                                    try {
                                        // Example: {resultStatus=6001, memo="", result="x"} gives
                                        // resultStatusCode "6001" and msg "x", since an empty memo
                                        // falls back to result; a missing resultStatus becomes
                                        // "-1".
                                        put("resultStatusCode", this@payResult["resultStatus"] ?: "-1")
                                        var msg = this@payResult["memo"]
                                        if (msg.isNullOrEmpty()) {
                                            msg = this@payResult["result"]?.toString() ?: ""
                                        }
                                        put("msg", msg)
                                    } catch (e: Exception) {
                                        XDLogger.e("parse alipay result map error: ${e.message}")
                                    }
                                    SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME).sendBroadcast(
                                        RESULT_ACTION_SUCCESS,
                                        this
                                    )
                                }
                            }

                            // result is null only when payResultMap was null, so this never
                            // follows a success broadcast.
                            if (result == null) {
                                map.put("msg", "alipay V2 catch an error: ${xdgError?.message ?: "unknown error"}")
                                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME).sendBroadcast(
                                    RESULT_ACTION_FAILED,
                                    map
                                )
                            }

                            finish()
                        }
                    }))
            } catch (t: Throwable) {
                "start Alipay catch an error: ${t.message}".apply {
                    // Covers failures while creating PayTask or subscribing; errors inside payV2
                    // travel through the stream instead.
                    XDLogger.e(this)
                    map.put("resultStatus", "-1")
                    map.put("msg", this)
                    SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME).sendBroadcast(
                        RESULT_ACTION_FAILED,
                        map
                    )
                    finish()
                }
            }
        } else {
            map.put("msg", "made a exception while start Alipay, the orderInfoStr is null")
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME).sendBroadcast(RESULT_ACTION_FAILED, map)
            finish()
        }

    }


    companion object {

        const val EXTRA_ORDER_INFO = "extra_orderInfo"

        const val RESULT_ACTION_SUCCESS = 1

        const val RESULT_ACTION_FAILED = -1

        const val RECEIVER_NAME = "alipay_receiver"
    }
}
