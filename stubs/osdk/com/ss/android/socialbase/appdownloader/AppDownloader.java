package osdk.com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import osdk.com.ss.android.socialbase.appdownloader.depend.IPrivacyPolicyCallback;
import osdk.com.ss.android.socialbase.downloader.constants.DownloadStatus;
import osdk.com.ss.android.socialbase.downloader.downloader.BaseDownloader;
import osdk.com.ss.android.socialbase.downloader.downloader.Downloader;
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;
import osdk.com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the socialbase app downloader: it turns an AppTaskBuilder into a download task (none
 * starts, and 0 comes back, before the user agrees to the privacy policy), handles a tap on a task's
 * status (pause a running task, resume a paused or failed one, install a finished one) and installs
 * a finished APK through the file Uri of the host's FileProvider authority.
 */
public final class AppDownloader {

    private static final AppDownloader INSTANCE = new AppDownloader();
    private static volatile boolean enableAppInstallDownloadReceiver;

    private final Map<Integer, AppTaskBuilder> builders = new ConcurrentHashMap<>();
    private volatile IPrivacyPolicyCallback privacyPolicyCallback;
    private volatile String fileProviderAuthority;

    private AppDownloader() {
    }

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    public static void setEnableAppInstallDownloadReceiver(boolean enable) {
        enableAppInstallDownloadReceiver = enable;
    }

    public void setPrivacyPolicyCallback(IPrivacyPolicyCallback callback) {
        privacyPolicyCallback = callback;
    }

    public void init(Context context, String authority) {
        Downloader.getInstance(context);
        fileProviderAuthority = authority;
    }

    public int addDownloadTask(AppTaskBuilder builder) {
        IPrivacyPolicyCallback privacy = privacyPolicyCallback;
        if (privacy != null && !privacy.isUserAgreePrivacyPolicy()) return 0;
        DownloadTask task = BaseDownloader.with(builder.context)
                .url(builder.getUrl())
                .name(builder.name)
                .savePath(builder.savePath)
                .retryCount(builder.retryCount);
        task.backUpUrlRetryCount = builder.backUpUrlRetryCount;
        task.minProgressTimeMsInterval = builder.minProgressTimeMsInterval;
        task.mainThreadListener = builder.mainThreadListener;
        builders.put(Downloader.getInstance(builder.context).getDownloadId(builder.getUrl(), builder.savePath), builder);
        return task.download();
    }

    public void handleStatusClick(Context context, int id, int status) {
        Downloader downloader = Downloader.getInstance(context);
        if (status == DownloadStatus.RUNNING || status == DownloadStatus.PREPARE) {
            downloader.pause(id);
        } else if (status == DownloadStatus.PAUSED || status == DownloadStatus.FAILED) {
            downloader.resume(id);
        } else if (status == DownloadStatus.SUCCESSED) {
            startInstall(context, id);
        }
    }

    public boolean startInstall(Context context, int id) {
        DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(id);
        AppTaskBuilder builder = builders.get(id);
        if (info == null || info.getStatus() != DownloadStatus.SUCCESSED || builder == null) return false;
        File file = new File(info.getTargetFilePath());
        if (!file.exists()) return false;
        try {
            Uri uri = builder.fileUriProvider != null
                    ? builder.fileUriProvider.getUriForFile(fileProviderAuthority, file.getAbsolutePath())
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
