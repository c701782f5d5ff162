package osdk.com.ss.android.socialbase.downloader.notification;

import android.app.NotificationManager;
import android.content.Context;

import osdk.com.ss.android.socialbase.downloader.downloader.Downloader;

/** Stand-in for the socialbase downloader's notifications: a task's notification has its id. */
public final class DownloadNotificationManager {

    private static final DownloadNotificationManager INSTANCE = new DownloadNotificationManager();

    private DownloadNotificationManager() {
    }

    public static DownloadNotificationManager getInstance() {
        return INSTANCE;
    }

    public void cancel(int id) {
        Context context = Downloader.getAppContext();
        if (context == null) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(id);
    }
}
