package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;

/** Stand-in for the ByteDance game-SDK framework's app-info helper. */
public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    /** The app's version name, or "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
