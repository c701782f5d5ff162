/*
 * Runs one HTTP download into a file on a worker thread, while other threads may cancel or stop
 * it. run does all the work in order: it works out the resume offset, checks the free space, opens
 * the connection, copies the body chunk by chunk through write, and ends in finish or a posted
 * onFailure. cancel and stop only set volatile flags and drop the shared connection. run and each
 * posted callback read those flags through isStopped.
 */
package com.zenlelix.frontend.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download of a URL into a file, run on a thread of its own (FinalHttp.download starts it). With
 * resume on, the file is cut back to the saved size and the rest is asked for with a Range header;
 * a server that answers the whole file (200) overwrites it from the start. Callbacks are posted to
 * the main thread, at most one onLoading per PROGRESS_INTERVAL ms plus the last one, and none
 * after cancel or stop.
 */
public class HttpHandler implements Runnable {

    /** The IOException message that tells the caller the disk is full. */
    public static final String STORAGE_FULL = "zenlelix: storage space is full";
    private static final long PROGRESS_INTERVAL = 500;

    private final String url;
    private final File target;
    private final boolean isResume;
    private final long contentLength;
    private final long downloadedSize;
    private final AjaxCallBack<File> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean stopped;
    /**
     * run sets this once the connection is open and clears it in its finally block, so a
     * disconnect from another thread only acts while a request is live.
     */
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, String target, boolean isResume, long contentLength, long downloadedSize, AjaxCallBack<File> callBack) {
        this.url = url;
        this.target = new File(target);
        this.isResume = isResume;
        this.contentLength = contentLength;
        this.downloadedSize = downloadedSize;
        this.callBack = callBack;
    }

    /**
     * Without mayInterruptIfRunning, only the flag ends the copy, at the check before the next
     * read. A read that is already blocked still waits for data or for its 15 s timeout.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning) disconnect();
        return true;
    }

    /** Ends the transfer where it stands; the file keeps what was written. */
    public void stop() {
        stopped = true;
        disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private boolean isStopped() {
        return cancelled || stopped;
    }

    private void disconnect() {
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    @Override
    public void run() {
        int status = 0;
        try {
            File folder = target.getAbsoluteFile().getParentFile();
            if (folder != null && !folder.exists()) folder.mkdirs();
            // Resume never starts past the bytes on disk or below 0. A saved size of 5000 with a
            // 3000-byte file gives 3000; without resume, or without a file, it gives 0.
            long start = isResume && target.isFile() ? Math.min(Math.max(downloadedSize, 0), target.length()) : 0;
            // With contentLength 1000 and 1000 bytes already on disk, this reports success without
            // making any request.
            if (contentLength > 0 && start >= contentLength) {
                finish(contentLength, start);
                return;
            }
            // Only the missing part must fit: 10 MB expected with 4 MB on disk checks for 6 MB of
            // free space. An unknown or already-covered length skips the check.
            if (contentLength > start && folder != null && folder.getUsableSpace() < contentLength - start) {
                throw new IOException(STORAGE_FULL);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (start > 0) c.setRequestProperty("Range", "bytes=" + start + "-");
            status = c.getResponseCode();
            // A 200 reply ignores the Range header, so writing restarts at 0, and setLength below
            // truncates the old part.
            if (status == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            long total = totalSize(c, start);
            long current = start;
            try (RandomAccessFile out = new RandomAccessFile(target, "rw"); InputStream in = c.getInputStream()) {
                out.setLength(start);
                out.seek(start);
                byte[] buf = new byte[16 * 1024];
                long lastReport = 0;
                int n;
                // The flag is checked before every read, so a stop between chunks ends the loop
                // even without a disconnect.
                while (!isStopped() && (n = in.read(buf)) > 0) {
                    write(out, buf, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk always reports progress.
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        loading(total, current);
                    }
                }
            }
            // A stop keeps the partial file and reports neither success nor failure.
            if (isStopped()) return;
            // A body that ends short of a known total posts its last progress and then fails. A
            // total of 0 or less accepts whatever arrived.
            if (total > 0 && current < total) {
                loading(total, current);
                throw new IOException("connection closed at " + current + " of " + total + " bytes");
            }
            finish(total, current);
        } catch (Throwable t) {
            // An exception thrown because stop disconnected the connection lands here and is
            // dropped in the same way.
            if (isStopped()) return;
            String msg = t.getMessage() == null ? t.toString() : t.getMessage();
            // status is still 0 when the failure comes before any response, as with STORAGE_FULL
            // or a connect error. A 404 gives errorNo 404, while a read error after a 200 or 206
            // gives 0.
            int errorNo = status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL ? 0 : status;
            mainHandler.post(() -> {
                if (!isStopped()) callBack.onFailure(t, errorNo, msg);
            });
        } finally {
            disconnect();
            connection = null;
        }
    }

    /** The whole file's size: from Content-Range, else the resumed part plus Content-Length, else the caller's. */
    private long totalSize(HttpURLConnection c, long start) {
        String range = c.getHeaderField("Content-Range");
        if (range != null && range.lastIndexOf('/') >= 0) {
            try {
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        long length = c.getContentLengthLong();
        // With Content-Length L after a 206 from offset S, the total is S + max(L, contentLength −
        // S); for example S = 400, L = 600 and contentLength 0 give 1000. Without a Content-Length
        // header, the caller's contentLength is used as is.
        return length >= 0 ? start + Math.max(length, contentLength - start) : contentLength;
    }

    private static void write(RandomAccessFile out, byte[] buf, int n) throws IOException {
        try {
            out.write(buf, 0, n);
        } catch (IOException e) {
            String m = String.valueOf(e.getMessage());
            // A disk-full write error is rethrown as STORAGE_FULL with the original exception as
            // its cause, so callers can match a single message.
            if (m.contains("ENOSPC") || m.contains("No space left")) throw new IOException(STORAGE_FULL, e);
            throw e;
        }
    }

    private void loading(long total, long current) {
        mainHandler.post(() -> {
            if (!isStopped()) callBack.onLoading(total, current);
        });
    }

    private void finish(long total, long current) {
        // Both posts go to the same main-thread queue, so onSuccess follows this final onLoading.
        loading(total, current);
        mainHandler.post(() -> {
            if (!isStopped()) callBack.onSuccess(target);
        });
    }
}
