/*
 * Pairs a custom event's name with its JSON params in two final fields.
 */
package com.xd.ads.subpkg.module;

import org.json.JSONObject;

/**
 * 初始化完成前缓存的自定义事件
 */
public class UnfinishedCustomEvent {

    public final String eventName;
    public final JSONObject params;

    public UnfinishedCustomEvent(String eventName, JSONObject params) {
        this.eventName = eventName;
        this.params = params;
    }
}
