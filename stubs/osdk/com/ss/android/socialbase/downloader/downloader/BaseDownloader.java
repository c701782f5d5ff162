package osdk.com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import osdk.com.ss.android.socialbase.downloader.model.DownloadTask;

/** Stand-in for the socialbase downloader's entry for plain file tasks. */
public final class BaseDownloader {

    private BaseDownloader() {
    }

    public static DownloadTask with(Context context) {
        return new DownloadTask(context);
    }
}
