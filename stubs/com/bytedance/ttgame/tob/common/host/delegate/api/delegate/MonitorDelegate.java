package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** Stand-in for the ByteDance game-SDK host delegate for performance monitoring. */
public interface MonitorDelegate {
    void ensureNotReachHere(String tag, String msg, Throwable throwable);

    boolean getLogTypeSwitch(String name);

    void initMonitor(Context context);

    void monitorApiError(long duration, long sendTime, String sendUrl, String sendIp, String traceCode, int status, JSONObject extJson);

    void monitorCommonLog(String logType, JSONObject logExtr);

    void monitorEvent(String serviceName, Map<String, String> category, Map<String, Double> metric, JSONObject logExtr);

    void monitorSLA(long sendDuration, long sendTime, String sendUrl, String sendIp, String traceCode, int status, JSONObject extJson);

    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject logExtr);
}
