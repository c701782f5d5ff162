/*
 * Sets the bridge contract: initialise with an activity, register services by class, and exchange
 * JSON calls.
 */
package com.xd.sdk.enginebridge

import android.app.Activity

interface IBridge {
    fun init(activity: Activity?)
    fun register(clz: Class<out IBridgeService>, service: IBridgeService)

    fun callHandler(json: String?)
    fun registerHandler(json: String?, callback: IBridgeCallback?)
}
