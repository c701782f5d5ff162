package osdk.com.ss.android.socialbase.downloader.depend;

import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Stand-in for the socialbase downloader's notification tap hook: true means the host handled the
 * tap.
 */
public interface INotificationClickCallback {
    boolean onClickWhenSuccess(DownloadInfo downloadInfo);

    boolean onClickWhenUnSuccess(DownloadInfo downloadInfo);

    boolean onClickWhenInstalled(DownloadInfo downloadInfo);
}
