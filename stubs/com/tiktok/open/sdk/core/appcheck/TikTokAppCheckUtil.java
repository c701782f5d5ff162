package com.tiktok.open.sdk.core.appcheck;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the TikTok OpenSDK (not served by Maven Central): which TikTok app is installed,
 * the global one (com.zhiliaoapp.musically) or the Asian one (com.ss.android.ugc.trill).
 */
public class TikTokAppCheckUtil {

    public static final String[] TIKTOK_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    public static boolean isTikTokAppInstalled(Context context) {
        return installedPackage(context) != null;
    }

    public static String installedPackage(Context context) {
        for (String pkg : TIKTOK_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }
}
