package osdk.com.ss.android.socialbase.downloader.model;

import android.content.Context;

import osdk.com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadInterceptor;
import osdk.com.ss.android.socialbase.downloader.downloader.Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the socialbase downloader's task builder: download() hands the task to the
 * Downloader and returns its id. The sub-thread listener is called on the download thread, the
 * main-thread listener on the main thread.
 */
public class DownloadTask {

    private final Context context;
    public String url;
    public String name;
    public boolean onlyWifi;
    public String savePath;
    public int retryCount;
    public int backUpUrlRetryCount;
    public String mimeType;
    public List<String> backUpUrls = new ArrayList<>();
    public int minProgressTimeMsInterval = 100;
    public AbsDownloadListener subThreadListener;
    public AbsDownloadListener mainThreadListener;
    public IDownloadInterceptor interceptor;

    public DownloadTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public DownloadTask url(String url) {
        this.url = url;
        return this;
    }

    public DownloadTask name(String name) {
        this.name = name;
        return this;
    }

    public DownloadTask onlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
        return this;
    }

    public DownloadTask savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadTask retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public DownloadTask mimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadTask backUpUrls(List<String> urls) {
        this.backUpUrls = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
        return this;
    }

    public DownloadTask subThreadListener(AbsDownloadListener listener) {
        this.subThreadListener = listener;
        return this;
    }

    public DownloadTask interceptor(IDownloadInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public int download() {
        return Downloader.getInstance(context).submit(this);
    }
}
