/*
 * Declares the push calls reachable through the bridge under the service name XDGBridgePush, using
 * requestPermission and setPushCallback as the method names, with results returned through an
 * IBridgeCallback.
 */
package com.xd.sdk.push.bridge

import android.app.Activity

import androidx.annotation.Keep

import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeService

@Keep
@BridgeService("XDGBridgePush")
internal interface BridgePush : IBridgeService {

    /**
     * 请求发送push权限
     */
    @BridgeMethod("requestPermission")
    fun requestPermission(activity: Activity?, callback: IBridgeCallback? = null)

    /**
     * 设置push回调
     */
    @BridgeMethod("setPushCallback")
    fun setPushCallback(callback: IBridgeCallback?)
}
