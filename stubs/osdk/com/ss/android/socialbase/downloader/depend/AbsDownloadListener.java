package osdk.com.ss.android.socialbase.downloader.depend;

import osdk.com.ss.android.socialbase.downloader.exception.BaseException;
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;

/** Stand-in for the socialbase downloader's task listener; each callback does nothing by default. */
public abstract class AbsDownloadListener {
    public void onStart(DownloadInfo entity) {
    }

    public void onProgress(DownloadInfo entity) {
    }

    public void onSuccessed(DownloadInfo entity) {
    }

    public void onFailed(DownloadInfo entity, BaseException e) {
    }
}
