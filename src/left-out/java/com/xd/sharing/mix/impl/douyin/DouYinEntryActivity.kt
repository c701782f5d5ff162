/*
 * Receives the DouYin SDK's return intent and hands it to an OpenApiFactory handler, which calls
 * back onResp or onErrorIntent. Each outcome is sent as a code plus an optional map on the local
 * broadcast channel named by DOU_YIN_SHARE_BROADCAST_NAME. The activity then finishes with no
 * animation, so the listener of that channel receives the result.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.share.Share
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import E0.ApiEventHandler
import F0.BaseReq
import F0.BaseResp
import K0.OpenApiFactory

/** 专为抖音分享而生。 */
class DouYinEntryActivity: Activity(), ApiEventHandler {
    companion object {
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }

    /**
     * Broadcasts first and then finishes with transitions disabled. API 34 and later use
     * overrideActivityTransition; older versions use overridePendingTransition.
     */
    private fun sendResult(code: Int, map: Map<String, Any?>? = null) {
        val broadcastManager = SimpleLocalBroadcastManager.getBroadCastManager(DOU_YIN_SHARE_BROADCAST_NAME)
        broadcastManager.sendBroadcast(code, map)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = OpenApiFactory.create(this)
        handler.handleIntent(intent, this)
    }

    override fun onErrorIntent(intent: Intent?) {
        XDLogger.e("DouYinEntryActivity onErrorIntent: $intent")
        // Uses the same -2 code as a failed share, with the intent's text as errorMsg.
        sendResult(-2, mapOf("errorMsg" to intent?.toString()))
    }

    override fun onReq(req: BaseReq?) {
        XDLogger.i("DouYinEntryActivity onReq: $req")
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, extras: ${resp?.extras}")
        // Only responses of type 4 that cast to Share.Resp send a result; any other response sends
        // nothing and does not finish the activity.
        when (resp?.type) {
            4 -> {
                val shareResp = resp as? Share.Resp ?: return
                // Maps the SDK errorCode to a broadcast code: 0 becomes 0, -2 becomes -1, and any
                // other value becomes -2 with errorCode, errorMsg and extras in the map. For
                // example, errorCode 5 leads to sendResult(-2, ...).
                when (shareResp.errorCode) {
                    0 -> {
                        sendResult(0)
                    }
                    -2 -> {
                        sendResult(-1)
                    }
                    else -> {
                        XDLogger.i("DouyYinEntryActivity onResp: share failed, errorCode: ${shareResp.errorCode}, subErrorCode: ${shareResp.subErrorCode}")
                        sendResult(-2, mapOf("errorCode" to shareResp.errorCode, "errorMsg" to shareResp.errorMsg, "extras" to shareResp.extras?.toString()))
                    }
                }
            }
        }
    }

}
