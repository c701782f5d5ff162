package com.volcengine.zeus;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Zeus plug-in host (volcengine), not rebuilt: it loads no plug-in code. It keeps
 * the download permission of each plug-in version, installs the plug-in packages found in its
 * download folder ("zeus_download" in the app's files) by recording them, and fetches a plug-in by
 * name only when that name was installed.
 */
public final class Zeus {

    private static final Map<String, Boolean> allowDownload = new ConcurrentHashMap<>();
    private static final Set<String> installed = ConcurrentHashMap.newKeySet();

    private Zeus() {
    }

    public static void setAllowDownloadPlugin(String packageName, int versionCode, boolean isAllow) {
        allowDownload.put(packageName + ":" + versionCode, isAllow);
    }

    public static void installFromDownloadDir() {
        Context app = FrameworkInit.app;
        if (app == null) return;
        File[] files = new File(app.getFilesDir(), "zeus_download").listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".apk")) installed.add(name.substring(0, name.length() - 4));
        }
    }

    /** Whether the plug-in is installed and so can be loaded. */
    public static boolean fetchPlugin(String packageName) {
        return installed.contains(packageName);
    }
}
