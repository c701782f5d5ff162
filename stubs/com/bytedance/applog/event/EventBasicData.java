package com.bytedance.applog.event;

/** Stand-in for ByteDance AppLog's basic data of an event: its session and time. */
public class EventBasicData {

    private final String sessionId;
    private final long eventCreateTime;

    public EventBasicData(String sessionId, long eventCreateTime) {
        this.sessionId = sessionId;
        this.eventCreateTime = eventCreateTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getEventCreateTime() {
        return eventCreateTime;
    }
}
