package osdk.com.ss.android.socialbase.downloader.logger;

import android.util.Log;

/** Stand-in for the socialbase downloader's logger: debug lines go to android.util.Log. */
public final class Logger {

    private Logger() {
    }

    public static boolean debug() {
        return Log.isLoggable("SocialbaseDownloader", Log.DEBUG);
    }

    public static void globalDebug(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }
}
