package osdk.com.ss.android.socialbase.appdownloader;

import android.content.Context;

import org.json.JSONObject;

import osdk.com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import osdk.com.ss.android.socialbase.downloader.depend.INotificationClickCallback;

/**
 * Stand-in for the socialbase app downloader's task builder: the URL, where to save, how to retry
 * and report progress, the per-task settings, the file Uri hook for installing, the notification
 * tap hook and the listener called on the main thread.
 */
public class AppTaskBuilder {

    final Context context;
    private final String url;
    final Object bpeaToken;
    String savePath;
    String name;
    int minProgressTimeMsInterval = 100;
    int retryCount;
    int backUpUrlRetryCount;
    IDownloadFileUriProvider fileUriProvider;
    INotificationClickCallback notificationClickCallback;
    AbsDownloadListener mainThreadListener;
    private final JSONObject downloadSetting = new JSONObject();

    public AppTaskBuilder(Context context, String url) {
        this(context, url, null);
    }

    public AppTaskBuilder(Context context, String url, Object bpeaToken) {
        this.context = context;
        this.url = url;
        this.bpeaToken = bpeaToken;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getDownloadSetting() {
        return downloadSetting;
    }

    public AppTaskBuilder savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public AppTaskBuilder name(String name) {
        this.name = name;
        return this;
    }

    public AppTaskBuilder minProgressTimeMsInterval(int ms) {
        this.minProgressTimeMsInterval = ms;
        return this;
    }

    public AppTaskBuilder retryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public AppTaskBuilder backUpUrlRetryCount(int count) {
        this.backUpUrlRetryCount = count;
        return this;
    }

    public AppTaskBuilder fileUriProvider(IDownloadFileUriProvider provider) {
        this.fileUriProvider = provider;
        return this;
    }

    public AppTaskBuilder notificationClickCallback(INotificationClickCallback callback) {
        this.notificationClickCallback = callback;
        return this;
    }

    public AppTaskBuilder mainThreadListener(AbsDownloadListener listener) {
        this.mainThreadListener = listener;
        return this;
    }
}
