package com.kwai.opensdk.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kwai OpenSDK (not served by Maven Central): the Kuaishou apps by platform name,
 * "kwai_app" (com.smile.gifmaker) and "nebula_app" (com.kuaishou.nebula).
 */
public class KwaiPlatformUtil {

    public static String getPlatformPackageName(String platform) {
        if ("kwai_app".equals(platform)) return "com.smile.gifmaker";
        if ("nebula_app".equals(platform)) return "com.kuaishou.nebula";
        return null;
    }

    /** The given platforms whose app is installed, in the given order. */
    public static String[] validateAppInstalled(Context context, String[] platforms) {
        List<String> installed = new ArrayList<>();
        for (String platform : platforms) {
            String pkg = getPlatformPackageName(platform);
            if (pkg == null) continue;
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                installed.add(platform);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installed.toArray(new String[0]);
    }
}
