package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;
import com.google.gson.Gson;

/**
 * Stand-in for the ByteDance game-SDK framework's settings cache. The SDK keeps each remote
 * settings group as JSON in the "gsdk_settings" preferences, under the group's name; parse reads
 * it into the given class, or returns null when the group is absent or unreadable (no settings
 * server here, so the callers' defaults apply until a group is stored).
 */
public final class SettingsJsonParser {

    static final String PREFS = "gsdk_settings";

    private SettingsJsonParser() {
    }

    public static <T> T parse(Class<T> type, String settingsName) {
        if (FrameworkInit.app == null) return null;
        SharedPreferences sp = FrameworkInit.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = sp.getString(settingsName, null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
