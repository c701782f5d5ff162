/*
 * Stand-in for ByteDance BDConvert (the Ocean Engine ad-attribution SDK), which no public registry
 * serves. It checks and records init, and records every conversion event that ConvertReportHelper
 * hands it in `reported`, telling the config's lifecycle callback the outcome. It sends nothing.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.bytedance.ads.convert.config.BDConvertConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BDConvert {

    /** Every event the SDK was handed after init, as "name {params}", oldest first. */
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<>());

    private static BDConvertConfig config;

    private BDConvert() {
    }

    public static void init(Context context, BDConvertConfig cfg, Activity activity) {
        if (config != null) {
            fail(cfg, 1, null);
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            fail(cfg, 2, null);
        } else if (context == null || cfg == null || activity == null) {
            fail(cfg, 4, new IllegalArgumentException("context, config and activity are required"));
        } else {
            config = cfg;
            if (cfg.lifecycleCallback != null) cfg.lifecycleCallback.onInitSuccess();
        }
    }

    /** Called by ConvertReportHelper for each event. */
    public static void report(String eventName, JSONObject params) {
        String requestId = UUID.randomUUID().toString();
        BDConvertConfig cfg = config;
        if (cfg == null) {
            throw new IllegalStateException("BDConvert is not initialized");
        }
        reported.add(eventName + " " + params);
        if (cfg.lifecycleCallback != null) cfg.lifecycleCallback.onEventSendSuccess(eventName, requestId);
    }

    private static void fail(BDConvertConfig cfg, int reason, Throwable t) {
        if (cfg != null && cfg.lifecycleCallback != null) cfg.lifecycleCallback.onInitFailure(reason, t);
    }
}
