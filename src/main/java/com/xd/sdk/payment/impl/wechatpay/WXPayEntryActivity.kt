/*
 * Receives WeChat's pay response and relays it as a local broadcast named WX_BROAD_CAST_NAME to
 * the pay task waiting on it. onCreate and onNewIntent hand the delivered intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this handler. onResp turns a pay
 * response's error code into RESULT_ACTION_SUCCESS, RESULT_ACTION_CANCEL or RESULT_ACTION_FAILED,
 * then finishes without an animation. While alive the activity also listens for WeChat's refresh
 * action and re-registers the app id, unregistering that receiver in onDestroy.
 */
package com.xd.sdk.payment.impl.wechatpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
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

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null

    /**
     * Assigned only after registration succeeds, so onDestroy unregisters only a receiver that was
     * registered.
     */
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化 WXAPI
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val wxAppId = xdConfig?.weChatConfig?.appId

        // A failure to create the API or dispatch the intent is only logged; the refresh receiver
        // is still registered.
        try {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }
        // 注册微信广播
        val wxBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(wxAppId)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }

        // RECEIVER_EXPORTED lets the refresh action, sent by the WeChat app from outside this
        // process, reach the receiver.
        ContextCompat.registerReceiver(
            this,
            wxBroadcastReceiver,
            IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP),
            ContextCompat.RECEIVER_EXPORTED
        )
        this.wxBroadcastReceiver = wxBroadcastReceiver
    }

    override fun onDestroy() {
        wxBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest delivery when this activity is reused
        // for a later response.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到OnReq方法
    override fun onReq(baseReq: BaseReq?) {
    }


    // 发送到微信请求的响应结果
    override fun onResp(baseResp: BaseResp?) {
        XDLogger.i(
            "wechat pay onResp type: ${baseResp?.type}, errCode: ${baseResp?.errCode}"
        )

        // 微信支付的 BaseResp.getType() 为 ConstantsAPI.COMMAND_PAY_BY_WX
        if (baseResp != null && ConstantsAPI.COMMAND_PAY_BY_WX == baseResp.type) {
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                        .sendBroadcast(RESULT_ACTION_SUCCESS)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                        .sendBroadcast(RESULT_ACTION_CANCEL)
                }
                else -> {
                    // Only failures carry a payload, errStr under msg; success and cancel send the
                    // action alone.
                    SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                        .sendBroadcast(
                            RESULT_ACTION_FAILED,
                            mapOf("msg" to baseResp.errStr))
                }
            }
        }
        // Open and close transitions are both zeroed so the activity appears and leaves without
        // animation; API 34 and later use overrideActivityTransition for this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_OPEN,
                0, 0
            );
            this.overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE,
                0, 0
            );
        } else {
            overridePendingTransition(0, 0)

        }
        finish()
    }

    companion object {
        const val WX_BROAD_CAST_NAME = "broad_cast_wechat"

        const val RESULT_ACTION_SUCCESS = 1

        const val RESULT_ACTION_FAILED = -1

        const val RESULT_ACTION_CANCEL = -2
    }
}
