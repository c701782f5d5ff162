package osdk.com.ss.android.socialbase.downloader.constants;

/** Stand-in for the socialbase downloader's task states (this stand-in's own numbering). */
public final class DownloadStatus {
    public static final int UNKNOWN = 0;
    public static final int PREPARE = 1;
    public static final int RUNNING = 2;
    public static final int PAUSED = 3;
    public static final int SUCCESSED = 4;
    public static final int FAILED = 5;
    public static final int CANCELED = 6;

    private DownloadStatus() {
    }

    public static String name(int status) {
        switch (status) {
            case PREPARE: return "PREPARE";
            case RUNNING: return "RUNNING";
            case PAUSED: return "PAUSED";
            case SUCCESSED: return "SUCCESSED";
            case FAILED: return "FAILED";
            case CANCELED: return "CANCELED";
            default: return "UNKNOWN";
        }
    }
}
