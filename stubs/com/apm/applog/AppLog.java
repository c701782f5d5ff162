package com.apm.applog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the AppLog copy inside APMPlus, one per app id. The device id comes from
 * ByteDance's device registration, which is not reached here, so it stays empty (unregistered).
 */
public final class AppLog {

    private static final Map<String, AppLog> instances = new ConcurrentHashMap<>();

    private String did = "";

    private AppLog() {
    }

    public static AppLog getInstance(String aid) {
        if (aid == null) return null;
        return instances.computeIfAbsent(aid, k -> new AppLog());
    }

    public String getDid() {
        return did;
    }
}
