package osdk.com.ss.android.socialbase.downloader.model;

/** Stand-in for the socialbase downloader's record of one task: its state and progress. */
public class DownloadInfo {

    private final int id;
    private final String url;
    private final String savePath;
    private final String name;
    private volatile int status;
    private volatile long curBytes;
    private volatile long totalBytes;
    private volatile long downloadTime;

    public DownloadInfo(int id, String url, String savePath, String name) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public String getTargetFilePath() {
        return new java.io.File(savePath, name).getAbsolutePath();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** Milliseconds spent downloading. */
    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
}
