package osdk.com.ss.android.socialbase.downloader.depend;

/** Stand-in for the socialbase downloader's interceptor: true stops the task before it starts. */
public interface IDownloadInterceptor {
    boolean intercepte();
}
