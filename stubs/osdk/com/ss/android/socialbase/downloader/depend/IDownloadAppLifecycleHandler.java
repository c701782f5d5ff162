package osdk.com.ss.android.socialbase.downloader.depend;

/** Stand-in for the socialbase downloader's question whether the app is in the foreground. */
public interface IDownloadAppLifecycleHandler {
    boolean checkAppForeground();
}
