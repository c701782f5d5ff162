/*
 * Robolectric shadow of the Unreal GameActivity. Each of its five natives passes its own name and
 * its arguments, unchanged and in declared order, to Host.result instead of running C++ code.
 * Download progress, error and exception texts, and the reconnect and storage reports that take no
 * arguments all reach the host as named calls, and ShadowActivity covers the rest of the activity.
 */
package com.xd.example;

import com.epicgames.ue4.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Records the natives of the Unreal GameActivity (the game's C++ side) through Host.result.
 */
@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {

    @Implementation
    protected void nativeUpdateDownloadProcess(long downloadedSize, long totalSize, int speed, float costTime, String fileName) {
        Host.result("nativeUpdateDownloadProcess", downloadedSize, totalSize, speed, costTime, fileName);
    }

    @Implementation
    protected void nativeReportError(String error) {
        Host.result("nativeReportError", error);
    }

    @Implementation
    protected void nativeReportException(String exception) {
        Host.result("nativeReportException", exception);
    }

    @Implementation
    protected void nativeReconnect() {
        Host.result("nativeReconnect");
    }

    @Implementation
    protected void nativeReportStorage() {
        Host.result("nativeReportStorage");
    }
}
