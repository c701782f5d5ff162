package com.epicgames.ue4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the Unreal Engine's GameActivity, the game's own Activity, with only what this
 * library calls: Get(), the Log, the download service hooks isDownloadFinished() and Clear(), and
 * the natives through which the download service reports to the game's C++ side (under Robolectric
 * they do nothing; the example's shadow records them).
 *
 * The game binds the download service (com.zenlelix.frontend.DownloadService) without starting
 * it, so the binding comes up once the service runs, and asks it through the binder's
 * getService(); it is named by class name because the stand-ins build without the program.
 */
public class GameActivity extends Activity {

    private static final String DOWNLOAD_SERVICE = "com.zenlelix.frontend.DownloadService";

    private static GameActivity _activity;

    private Object downloadService;

    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                downloadService = binder == null ? null : binder.getClass().getMethod("getService").invoke(binder);
            } catch (ReflectiveOperationException e) {
                Log.warn("download service binder without getService: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /** The Unreal log, tag "UE4". */
    public static final class Log {
        private static final String TAG = "UE4";

        public static void debug(String message) {
            android.util.Log.d(TAG, message);
        }

        public static void warn(String message) {
            android.util.Log.w(TAG, message);
        }

        public static void error(String message) {
            android.util.Log.e(TAG, message);
        }
    }

    public static GameActivity Get() {
        return _activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        bindService(new Intent().setClassName(this, DOWNLOAD_SERVICE), downloadConnection, 0);
    }

    @Override
    protected void onDestroy() {
        unbindService(downloadConnection);
        super.onDestroy();
        if (_activity == this) _activity = null;
    }

    /** The bound download service's answer; with no download service running, true. */
    public boolean isDownloadFinished() {
        Object finished = callDownloadService("isDownloadFinished");
        return finished == null || (Boolean) finished;
    }

    /** Lets the bound download service release its notifier (heartbeat thread, notifications). */
    public void Clear() {
        callDownloadService("Clear");
    }

    private Object callDownloadService(String method) {
        Object service = downloadService;
        if (service == null) return null;
        try {
            return service.getClass().getMethod(method).invoke(service);
        } catch (ReflectiveOperationException e) {
            Log.warn("download service " + method + ": " + e);
            return null;
        }
    }

    public native void nativeUpdateDownloadProcess(long downloadedSize, long totalSize, int speed, float costTime, String fileName);

    public native void nativeReportError(String error);

    public native void nativeReportException(String exception);

    public native void nativeReconnect();

    public native void nativeReportStorage();
}
