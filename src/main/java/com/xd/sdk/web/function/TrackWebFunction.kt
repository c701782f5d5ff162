/*
 * Forwards an analytics event from the page to XDGCommon.trackEvent. The event name comes from the
 * "trackEvent" field, and its parameters are copied from the optional "eventsMap" object into a
 * plain map. Unparseable payloads and empty names drop the event, and no reply is ever sent.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class TrackWebFunction : IWebFunction {

    override fun getName(): String {
        return "trackEvent"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        // An invalid JSON payload returns silently, without logging a warning.
        val jsonObj = runCatching {
            JSONObject(data)
        }.getOrNull() ?: return
        val eventName = jsonObj.optString("trackEvent")
        if (eventName.isEmpty()) {
            XDLogger.w("trackEvent eventName is empty")
            return
        }
        val eventsMapJson = jsonObj.optJSONObject("eventsMap")
        // Values are copied as JSONObject.get returns them, so {"a":1} gives a=1 and nested
        // objects stay org.json types. A missing eventsMap yields an empty map.
        val eventsMap = HashMap<String, Any>()
        eventsMapJson?.let {
            val keys = it.keys()
            keys?.let { itKey ->
                while (itKey.hasNext()) {
                    val key = itKey.next()
                    eventsMap[key] = it.get(key)
                }
            }
        }
        XDGCommon.trackEvent(eventName, eventsMap)
    }
}
