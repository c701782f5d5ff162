/*
 * Receiver for data pushed under a function name as a JSONObject.
 */
package com.xd.sdk.web.bridge

import org.json.JSONObject

/**
 * com.xd.sdk.web.bridge
 * @description web容器
 *
 */
interface IWebViewContainer {
    fun providerJsBridgeData(functionName:String,data: JSONObject)
}
