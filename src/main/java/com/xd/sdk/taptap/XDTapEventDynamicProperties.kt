/*
 * Lambda-friendly interface whose JSONObject XDTapEvent.registerDynamicProperties hands to
 * TapTapEvent on each request.
 */
package com.xd.sdk.taptap

import org.json.JSONObject

fun interface XDTapEventDynamicProperties {
    fun getDynamicProperties(): JSONObject?
}
