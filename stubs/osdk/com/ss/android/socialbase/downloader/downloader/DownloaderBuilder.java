package osdk.com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import osdk.com.ss.android.socialbase.downloader.depend.IDownloadSettings;

/** Stand-in for the socialbase downloader's start options. */
public class DownloaderBuilder {

    final Context context;
    IDownloadSettings downloadSettings;

    public DownloaderBuilder(Context context) {
        this.context = context;
    }

    public DownloaderBuilder downloadSetting(IDownloadSettings settings) {
        this.downloadSettings = settings;
        return this;
    }
}
