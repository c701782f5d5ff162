/*
 * Receives the DouYin open SDK's reply to a share and passes it on as a local broadcast. onCreate
 * hands the launching intent to the SDK, which calls back onResp, onReq or onErrorIntent. onResp
 * and onErrorIntent reduce the reply to a code of 0, -1 or -2, plus an optional map, for
 * sendResult. sendResult broadcasts on the manager that DouYinShareImpl.checkValid listens on,
 * then closes this activity without animation.
 */
package com.xd.sdk.sharing.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

class DouYinEntryActivity : Activity(), IApiEventHandler {
    companion object {
        /**
         * Both sides use this constant to name the broadcast manager: DouYinShareImpl registers,
         * unregisters and removes it under this name.
         */
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }

    // shareResult: 0 success, -1 cancel, -2 error
    private fun sendResult(shareResult: Int, extraMap: Map<String, Any?>? = null) {
        SimpleLocalBroadcastManager.getBroadCastManager(DOU_YIN_SHARE_BROADCAST_NAME)
            .sendBroadcast(shareResult, extraMap)
        // Android 14 and later use overrideActivityTransition, and older versions use
        // overridePendingTransition; both are given zero animations, so the screen closes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DouYinOpenApiFactory.create(this).handleIntent(intent, this)
    }

    override fun onErrorIntent(intent: Intent?) {
        XDLogger.e("DouYinEntryActivity onErrorIntent: ${intent?.toString()}")
        // An intent the SDK cannot handle counts as an error, and its text is sent as errorMsg.
        sendResult(-2, mapOf("errorMsg" to intent?.toString()))
    }

    override fun onReq(req: BaseReq?) {
        // Requests are only logged, and the activity stays open.
        XDLogger.i("DouYinEntryActivity onReq: ${req?.toString()}")
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i(
            "DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, " +
                    "extras: ${resp?.extras?.toString()}"
        )
        // 4: share response type
        if (resp?.type == 4) {
            val shareResp = resp as? Share.Response
            if (shareResp != null) {
                when (shareResp.errorCode) {
                    // user cancelled
                    -2 -> {
                        sendResult(-1)
                    }

                    0 -> {
                        sendResult(0)
                    }

                    else -> {
                        XDLogger.i(
                            "DouyYinEntryActivity onResp: share failed, errorCode: ${shareResp.errorCode}, " +
                                    "subErrorCode: ${shareResp.subErrorCode}"
                        )
                        // Only this branch sends a map. DouYinShareImpl's receiver reads the keys
                        // errorCode, errorMsg and extras by name to build its failure message.
                        sendResult(
                            -2,
                            mapOf(
                                "errorCode" to shareResp.errorCode,
                                "errorMsg" to shareResp.errorMsg,
                                "extras" to shareResp.extras?.toString()
                            )
                        )
                    }
                }
            }
        }
    }
}
