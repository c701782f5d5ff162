package com.bytedance.applog.event;

/** Stand-in for ByteDance AppLog's answer of an event handler: keep or drop the event. */
public enum EventPolicy {
    ACCEPT,
    DENY
}
