/*
 * Process-wide holder, created lazily under double-checked locking, for a guest id that lasts for
 * the life of the install and for values that live only in memory: the session region and the two
 * KR push choices. getGuestUniqueID reads the stored id on its first call. If none is stored, it
 * creates and stores a random UUID, then caches the id in the field so later calls skip the
 * preferences. The region and push values have plain setters and getters with no persistence, so
 * they reset when the process restarts.
 */
package com.xd.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.UUID;

/**
 * What this run of the game knows about the device: its guest id (made once per install and kept)
 * and the region found this session (local first, then the IP lookup outside CN).
 */
public class CurrentSessionDataManager {

    private static final String SP_NAME = "xd_sdk_session";
    private static final String KEY_GUEST_UNIQUE_ID = "guest_unique_id";

    /**
     * Volatile, so the unlocked first check cannot see a half-built instance.
     */
    private static volatile CurrentSessionDataManager sInstance;

    /**
     * Volatile, so a region set on one thread is visible to readers on other threads without
     * taking a lock.
     */
    private volatile XDGRegionInfo curSessionRegionInfo;
    private String guestUniqueID;
    private boolean isKrOptionalDayPushSelected;
    private boolean isKrOptionalNightPushSelected;

    private CurrentSessionDataManager() {
    }

    public static CurrentSessionDataManager getInstance() {
        if (sInstance == null) {
            synchronized (CurrentSessionDataManager.class) {
                if (sInstance == null) {
                    sInstance = new CurrentSessionDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized, so two first calls cannot each create a different UUID and store them in turn;
     * apply() writes in the background, but the field already holds the id.
     */
    public synchronized String getGuestUniqueID() {
        if (guestUniqueID == null) {
            SharedPreferences sp = LifeUtil.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String saved = sp.getString(KEY_GUEST_UNIQUE_ID, null);
            // An empty stored string counts as absent: "" is replaced by a new UUID, which is then
            // stored.
            if (saved == null || saved.isEmpty()) {
                saved = UUID.randomUUID().toString();
                sp.edit().putString(KEY_GUEST_UNIQUE_ID, saved).apply();
            }
            guestUniqueID = saved;
        }
        return guestUniqueID;
    }

    public XDGRegionInfo getCurSessionRegionInfo() {
        return curSessionRegionInfo;
    }

    public void setCurrentRegionInfo(XDGRegionInfo regionInfo) {
        curSessionRegionInfo = regionInfo;
    }

    public boolean isKrOptionalDayPushSelected() {
        return isKrOptionalDayPushSelected;
    }

    public void setKrOptionalDayPushSelected(boolean selected) {
        isKrOptionalDayPushSelected = selected;
    }

    public boolean isKrOptionalNightPushSelected() {
        return isKrOptionalNightPushSelected;
    }

    public void setKrOptionalNightPushSelected(boolean selected) {
        isKrOptionalNightPushSelected = selected;
    }
}
