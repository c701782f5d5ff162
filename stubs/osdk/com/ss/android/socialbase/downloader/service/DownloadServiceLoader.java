package osdk.com.ss.android.socialbase.downloader.service;

/**
 * Stand-in for the socialbase downloader's base service loader: loading it lets the downloader
 * take plain file tasks.
 */
public class DownloadServiceLoader {
}
