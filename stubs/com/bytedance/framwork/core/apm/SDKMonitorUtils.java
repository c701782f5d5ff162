package com.bytedance.framwork.core.apm;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for APMPlus's per-app-id monitor helper: its preferences file ("apm_monitor_AID") keeps
 * the monitor's saved state.
 */
public final class SDKMonitorUtils {

    private static final Map<String, SDKMonitorUtils> instances = new ConcurrentHashMap<>();

    private final String aid;

    private SDKMonitorUtils(String aid) {
        this.aid = aid;
    }

    public static SDKMonitorUtils getInstance(String aid) {
        return instances.computeIfAbsent(aid == null ? "" : aid, SDKMonitorUtils::new);
    }

    public SharedPreferences getSp() {
        return FrameworkInit.app.getSharedPreferences("apm_monitor_" + aid, Context.MODE_PRIVATE);
    }
}
