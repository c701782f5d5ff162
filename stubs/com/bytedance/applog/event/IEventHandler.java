package com.bytedance.applog.event;

import org.json.JSONObject;

/**
 * Stand-in for ByteDance AppLog's event handler hook: it sees each event of the types it accepts
 * (a bit mask) and may change its params before the event is stored.
 */
public interface IEventHandler {
    int acceptType();

    EventPolicy onReceive(int eventType, String eventName, JSONObject params, EventBasicData basicData);
}
