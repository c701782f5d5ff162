/*
 * Android service that starts a progress-notified transfer for each start command. It reads
 * package, patch info, URL, folder, file and prompt extras from the intent and passes them to a
 * new DownloadNotifyUtil, whose reference overwrites currentNotify. isDownloadFinished and Clear
 * forward to that latest instance. On API 28 and up, onCreate puts the service in the foreground
 * with a blank notification. A client in the same process can bind and reach the instance through
 * DownloadBinder.getService.
 */
package com.zenlelix.frontend;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.epicgames.ue4.GameActivity;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Intent extra keys; the starter must use these same keys, and DownloadClickReceiver reads
     * DOWNLOAD_PACKAGE back from the intent it receives.
     */
    public static final String DOWNLOAD_PACKAGE = "download_package";
    public static final String DOWNLOAD_PATCHINFO = "download_patchinfo";
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_FOLDER = "download_folder";
    public static final String DOWNLOAD_FILE = "download_file";
    public static final String DOWNLOAD_PROMPTINFO = "download_promptinfo";
    public static final String DOWNLOAD_FINISHED = "download_finished";
    private final IBinder binder = new DownloadBinder();
    /**
     * Null until the first start command; afterwards it holds only the most recently created
     * notifier, so earlier ones are unreachable through Clear or isDownloadFinished.
     */
    private DownloadNotifyUtil currentNotify = null;

    public DownloadService() {
    }

    /**
     * Returns the outer service instance so a bound client in the same process can call its
     * methods directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only API 28 and later create the channel and call startForeground here; on older
        // versions the service stays a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String notificationChannelId = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel(notificationChannelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
            builder.setContentTitle("");
            builder.setContentText("");
            builder.setColor(ContextCompat.getColor(this, android.R.color.transparent));

            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            Notification notification = builder.build();

            // Notification id 1 is fixed; calling startForeground in onCreate puts the service in
            // the foreground before onStartCommand runs.
            startForeground(1, notification);
        }
        GameActivity.Log.debug("DownloadService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameActivity.Log.debug("DownloadService onDestroy");
    }

    public void Clear() {
        GameActivity.Log.debug("Java Clear DonwloadNotifyService ");
        if(currentNotify!= null)
            currentNotify.Clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GameActivity.Log.debug("DownloadService onStartCommand: "+startId);
        StartDownload(intent);
        // Leaves the restart policy to the base Service implementation instead of choosing one
        // here.
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean isDownloadFinished() {
        if(currentNotify!= null)
            return currentNotify.isDownloadFinished();
        // With no notifier created yet, the download counts as finished.
        return true;
    }

    public void StartDownload(Intent intent) {
        // A null intent is ignored, leaving currentNotify as it was.
        if(intent != null) {
            String download_package = intent.getStringExtra(DOWNLOAD_PACKAGE);
            String download_patchInfo = intent.getStringExtra(DOWNLOAD_PATCHINFO);
            String download_url = intent.getStringExtra(DOWNLOAD_URL);
            String download_folder = intent.getStringExtra(DOWNLOAD_FOLDER);
            String download_file = intent.getStringExtra(DOWNLOAD_FILE);
            String download_promptinfo = intent.getStringExtra(DOWNLOAD_PROMPTINFO);

            GameActivity.Log.debug("DownloadService download_package: " + download_package);
            GameActivity.Log.debug("DownloadService download_patchInfo: " + download_patchInfo);
            GameActivity.Log.debug("DownloadService download_url: " + download_url);
            GameActivity.Log.debug("DownloadService download_folder: " + download_folder);
            GameActivity.Log.debug("DownloadService download_file: " + download_file);
            GameActivity.Log.debug("DownloadService download_promptinfo: " + download_promptinfo);
            // A fresh notifier is created on every start command, even while an earlier one may
            // still be running.
            currentNotify = new DownloadNotifyUtil(7);
            // Progress starts only if Init returns true. On false, only a log line is written, and
            // currentNotify still refers to the notifier whose Init failed, which
            // isDownloadFinished and Clear keep using.
            if(currentNotify.Init(this, download_package, "EtheriaHotUpdate", "Downloading...", "Downloading...", false, false, false)){
                currentNotify.StartNotifyProgress(download_patchInfo, download_url, download_folder, download_file, download_promptinfo, new DownloadNotifyUtil.DownLoadListener() {
                    @Override
                    public void OnSuccess(File file) {
                        GameActivity.Log.debug("DownloadService Finished");
                    }

                    @Override
                    public void onFailure(Throwable error, int errorNo, String strMsg) {
                        GameActivity.Log.debug("DownloadService Failed: "+errorNo+" "+strMsg);
                    }
                });
                GameActivity.Log.debug("DownloadService StartDownload currentNotify.NotifyProgress");
            }else {
                GameActivity.Log.debug("DownloadService Failed: init failed");
            }
        }
    }
}
