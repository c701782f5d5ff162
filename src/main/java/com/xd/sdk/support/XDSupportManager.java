package com.xd.sdk.support;

import com.xd.sdk.common.utils.CurrentSessionDataManager;

/**
 * Customer service for players who are not signed in: they are known by this device's guest id.
 */
public final class XDSupportManager {

    private static volatile XDSupportManager sInstance;

    private XDSupportManager() {
    }

    public static XDSupportManager getInstance() {
        if (sInstance == null) {
            synchronized (XDSupportManager.class) {
                if (sInstance == null) {
                    sInstance = new XDSupportManager();
                }
            }
        }
        return sInstance;
    }

    public String getAnonymousId() {
        return CurrentSessionDataManager.getInstance().getGuestUniqueID();
    }
}
