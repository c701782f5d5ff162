/*
 * Receives WeChat open SDK callbacks and relays share results. onCreate creates the API object
 * from the configured WeChat app id and feeds it the launching intent, and onNewIntent does the
 * same for later intents, so the SDK can call onResp. onResp hands send-message results to
 * WeChatShareImpl, broadcasts a status code on the share channel and finishes the activity. A
 * receiver that lives from onCreate to onDestroy re-registers the app when the refresh action
 * arrives.
 */
package com.xd.sdk.sharing.bridge

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.share.cn.impl.WeChatShareImpl

class WXShareEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Stays null if createWXAPI throws, and then the receiver and onNewIntent do nothing.
     */
    private var wxApi: IWXAPI? = null
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no WeChat config exists; it is passed unchecked to createWXAPI and to
        // registerApp.
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId

        try {
            wxApi = WXAPIFactory.createWXAPI(this, appId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }

        // 微信刷新广播到达时重新注册 app
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(appId)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }
        // Exported so the refresh action can arrive from other apps; it is registered even if the
        // SDK setup above threw.
        ContextCompat.registerReceiver(
            this,
            broadcastReceiver,
            IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
            ContextCompat.RECEIVER_EXPORTED
        )
        wxBroadcastReceiver = broadcastReceiver
    }

    override fun onDestroy() {
        wxBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent runs first so getIntent returns the newest intent before the SDK parses it.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        // no op
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("wechat api onResp type: ${resp?.type}, errCode: ${resp?.errCode}")

        // Other response types, or a null resp, fall through, but the activity still finishes
        // below.
        when {
            resp != null && resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                // XDShare (com.xd.share.cn) matches its WeChat shares by transaction.
                WeChatShareImpl.getInstance().handleCallback(resp.transaction, resp.errCode, resp.errStr)
                when (resp.errCode) {
                    // Codes on the share channel are 0 for success, -1 for user cancel and -2 for
                    // any other error code, the last with errorCode and errorMsg attached.
                    BaseResp.ErrCode.ERR_OK -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share")
                            .sendBroadcast(0)
                    }

                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share")
                            .sendBroadcast(-1)
                    }

                    else -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share")
                            .sendBroadcast(
                                -2,
                                mapOf("errorCode" to resp.errCode, "errorMsg" to resp.errStr)
                            )
                    }
                }
            }
        }
        // Runs after every response, so this screen closes once the SDK has answered.
        finish()
    }
}
