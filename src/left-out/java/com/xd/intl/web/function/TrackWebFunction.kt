/*
 * Forwards an analytics event from the page to XDGSDK.trackEvent. The event name comes from the
 * "trackEvent" field and the properties from the "eventsMap" object of the JSON payload. Invalid
 * JSON is dropped without a warning, and the callback is never answered.
 */
package com.xd.intl.web.function

import com.xd.intl.common.XDGSDK
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

//web 上报事件
class TrackWebFunction : IWebFunction {

    override fun getName(): String {
        return "trackEvent"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name " + getName() + " \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.getOrNull()?.apply {
            val eventName = this.optString("trackEvent")
            if (eventName.isEmpty()){
                XDLogger.w("trackEvent eventName is empty")
                // Because apply's lambda is inlined, this return exits handler itself, so no event
                // is tracked.
                return
            }
            val eventsMap = this.optJSONObject("eventsMap")
            val map = HashMap<String, Any?>()
            // When "eventsMap" is absent the loop is skipped and an empty map is still sent.
            // Nested values go in as whatever the JSON get operator returns for each key.
            eventsMap?.keys()?.run {
                while (hasNext()) {
                    val key = this.next()
                    map[key] = eventsMap[key]
                }
            }
            XDGSDK.trackEvent(eventName, map)
        }
    }

}
