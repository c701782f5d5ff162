/*
 * Static helpers that query ConnectivityManager and ActivityManager for the app's network and
 * process state. isNetworkConnected scans every network for a connected one of an accepted type.
 * isNetworkAvailable checks only the active network. isMobile classifies the active network's
 * type, with a caller-supplied fallback, and isBackground reports whether the app's own process is
 * foreground or visible. No state is kept between calls.
 */
package com.zenlelix.frontend;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.epicgames.ue4.GameActivity;

import java.util.List;

public class DownloadNetWorkUtil {
    /**
     * Resolves the connectivity service from the context and delegates; a null service makes the
     * result false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isNetworkConnected(cm);
    }

    public static boolean isNetworkConnected(ConnectivityManager cm) {
        if (cm != null) {
            // Scans all networks rather than only the active one, so any connected network of an
            // accepted type counts even if another is the default.
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if(networkInfo != null) {
                // 如果仅仅是用来判断网络连接　则可以使用 cm.getActiveNetworkInfo().isAvailable();
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        // Only these five transport types count; a connected network of any other
                        // type is skipped and the loop moves on.
                        if (networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI
                                || networkInfo[i].getType() == ConnectivityManager.TYPE_ETHERNET
                                || networkInfo[i].getType() == ConnectivityManager.TYPE_BLUETOOTH
                                || networkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE
                                || networkInfo[i].getType() == ConnectivityManager.TYPE_WIMAX) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Only the default network is consulted; with none, the result is false.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * bDefaultIsMobile is returned when cm is null, there is no active network, or its type
     * matches no case. Example: with Wi-Fi active the result is false whatever the default; with
     * an unlisted type it is bDefaultIsMobile.
     */
    public static boolean isMobile(ConnectivityManager cm, boolean bDefaultIsMobile){
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_ETHERNET:
                    case ConnectivityManager.TYPE_WIFI:
                        return false;
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        return true;
                }
            }
        }
        return bDefaultIsMobile;
    }

    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Starts as background, so a process list without this package's process reports
        // background.
        boolean isBackground = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            // Matches by exact name, so only the process named after the package counts; processes
            // with a suffix such as ":remote" are ignored.
            if(appProcess.processName.equals(context.getPackageName())) {
                // the last matching process decides the result
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    // Foreground and visible both mean not background; any lower importance, such
                    // as service or cached, counts as background.
                    isBackground = false;
                } else {
                    isBackground = true;
                }
            }
        }

        if (isBackground)
            GameActivity.Log.debug("Java isBackground true");
        else
            GameActivity.Log.debug("Java isBackground false");

        return isBackground;
    }
}
