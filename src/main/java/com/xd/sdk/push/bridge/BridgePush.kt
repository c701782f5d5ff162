/*
 * Declares the push calls reachable through the bridge under the service name XDGBridgePush, using
 * requestPermission and setPushCallback as the method names, with results returned through a
 * BridgeCallback.
 */
package com.xd.sdk.push.bridge

import android.app.Activity

import androidx.annotation.Keep

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.IBridgeService
import com.tds.common.bridge.annotation.BridgeMethod
import com.tds.common.bridge.annotation.BridgeService

@Keep
@BridgeService("XDGBridgePush")
internal interface BridgePush : IBridgeService {

    /**
     * 请求发送push权限
     */
    @BridgeMethod("requestPermission")
    fun requestPermission(activity: Activity?, callback: BridgeCallback? = null)

    /**
     * 设置push回调
     */
    @BridgeMethod("setPushCallback")
    fun setPushCallback(callback: BridgeCallback?)
}
