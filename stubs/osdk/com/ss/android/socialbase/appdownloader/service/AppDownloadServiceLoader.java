package osdk.com.ss.android.socialbase.appdownloader.service;

/**
 * Stand-in for the socialbase app downloader's service loader: loading it lets the downloader
 * take app (APK) tasks.
 */
public class AppDownloadServiceLoader {
}
