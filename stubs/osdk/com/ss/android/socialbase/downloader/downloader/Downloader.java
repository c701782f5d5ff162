package osdk.com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import osdk.com.ss.android.socialbase.downloader.constants.DownloadStatus;
import osdk.com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadAppLifecycleHandler;
import osdk.com.ss.android.socialbase.downloader.exception.BaseException;
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;
import osdk.com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the socialbase downloader. It downloads over HTTP on its own threads: a task's id
 * comes from its URL and save folder; it tries the URL, then each backup URL, each retried
 * retryCount times; a paused or failed task resumes from its bytes so far with a Range request; the
 * listeners hear start, progress (at most once per interval, and at the end), success or failure.
 * A task that its interceptor stops, or that asks for Wi-Fi without it, does not run.
 */
public final class Downloader {

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP_STATUS = 2;
    public static final int ERROR_NO_WIFI = 3;

    private static volatile Downloader instance;
    private static volatile Context appContext;
    private static volatile IDownloadAppLifecycleHandler lifecycleHandler;
    private static final List<Object> serviceLoaders = new CopyOnWriteArrayList<>();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "socialbase-download");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();

    private Downloader() {
    }

    public static void setDownloadAppLifecycleHandler(IDownloadAppLifecycleHandler handler) {
        lifecycleHandler = handler;
    }

    public static void loadService(Object serviceLoader) {
        serviceLoaders.add(serviceLoader);
    }

    public static void init(DownloaderBuilder builder) {
        appContext = builder.context.getApplicationContext();
    }

    public static Downloader getInstance(Context context) {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) instance = new Downloader();
            }
        }
        if (appContext == null && context != null) appContext = context.getApplicationContext();
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public int getDownloadId(String url, String savePath) {
        return (url + "|" + savePath).hashCode() & 0x7fffffff;
    }

    public DownloadInfo getDownloadInfo(String url, String savePath) {
        return getDownloadInfo(getDownloadId(url, savePath));
    }

    public DownloadInfo getDownloadInfo(int id) {
        Job job = jobs.get(id);
        return job == null ? null : job.info;
    }

    public int getStatus(int id) {
        Job job = jobs.get(id);
        return job == null ? DownloadStatus.UNKNOWN : job.info.getStatus();
    }

    public boolean canResume(int id) {
        int status = getStatus(id);
        return status == DownloadStatus.PAUSED || status == DownloadStatus.FAILED;
    }

    public void pause(int id) {
        Job job = jobs.get(id);
        if (job != null) job.stopAs = DownloadStatus.PAUSED;
    }

    public void resume(int id) {
        Job job = jobs.get(id);
        if (job != null && canResume(id)) run(job);
    }

    public void restart(int id) {
        Job job = jobs.get(id);
        if (job == null || job.running) return;
        new File(job.info.getTargetFilePath()).delete();
        job.info.setCurBytes(0);
        run(job);
    }

    public void cancel(int id, boolean deleteTargetFile) {
        Job job = jobs.get(id);
        if (job == null) return;
        job.stopAs = DownloadStatus.CANCELED;
        if (!job.running) job.info.setStatus(DownloadStatus.CANCELED);
        if (deleteTargetFile) new File(job.info.getTargetFilePath()).delete();
    }

    public void clearDownloadData(int id, boolean deleteTargetFile) {
        Job job = jobs.remove(id);
        if (job == null) return;
        job.stopAs = DownloadStatus.CANCELED;
        if (deleteTargetFile) new File(job.info.getTargetFilePath()).delete();
    }

    /** Starts the task, unless the same task is running already; returns its id. */
    public int submit(DownloadTask task) {
        int id = getDownloadId(task.url, task.savePath);
        Job running = jobs.get(id);
        if (running != null && running.running) return id;
        String name = task.name;
        if (name == null || name.isEmpty()) {
            String path = android.net.Uri.parse(task.url).getLastPathSegment();
            name = path == null || path.isEmpty() ? "download" : path;
        }
        Job job = new Job(task, new DownloadInfo(id, task.url, task.savePath, name));
        jobs.put(id, job);
        run(job);
        return id;
    }

    private void run(Job job) {
        job.running = true;
        job.stopAs = 0;
        job.info.setStatus(DownloadStatus.PREPARE);
        executor.execute(job);
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private final class Job implements Runnable {
        final DownloadTask task;
        final DownloadInfo info;
        volatile boolean running;
        volatile int stopAs;

        Job(DownloadTask task, DownloadInfo info) {
            this.task = task;
            this.info = info;
        }

        @Override
        public void run() {
            try {
                if (task.interceptor != null && task.interceptor.intercepte()) {
                    info.setStatus(DownloadStatus.CANCELED);
                    return;
                }
                if (task.onlyWifi && !onWifi()) {
                    fail(new BaseException(ERROR_NO_WIFI, "wifi required"));
                    return;
                }
                long started = SystemClock.elapsedRealtime();
                info.setStatus(DownloadStatus.RUNNING);
                notify(l -> l.onStart(info));
                List<String> urls = new ArrayList<>();
                urls.add(task.url);
                urls.addAll(task.backUpUrls);
                BaseException last = new BaseException(ERROR_NETWORK, "no url");
                for (int i = 0; i < urls.size(); i++) {
                    int tries = 1 + Math.max(0, i == 0 ? task.retryCount : task.backUpUrlRetryCount);
                    for (int t = 0; t < tries; t++) {
                        try {
                            transfer(urls.get(i));
                            if (stopAs != 0) {
                                info.setStatus(stopAs);
                                return;
                            }
                            info.setDownloadTime(info.getDownloadTime() + SystemClock.elapsedRealtime() - started);
                            info.setStatus(DownloadStatus.SUCCESSED);
                            notify(l -> l.onSuccessed(info));
                            return;
                        } catch (BaseException e) {
                            last = e;
                        } catch (IOException e) {
                            last = new BaseException(ERROR_NETWORK, String.valueOf(e.getMessage()));
                        }
                        if (stopAs != 0) {
                            info.setStatus(stopAs);
                            return;
                        }
                    }
                }
                fail(last);
            } finally {
                running = false;
            }
        }

        private void fail(BaseException e) {
            info.setStatus(DownloadStatus.FAILED);
            notify(l -> l.onFailed(info, e));
        }

        private void transfer(String url) throws IOException, BaseException {
            File dir = new File(info.getSavePath());
            dir.mkdirs();
            File target = new File(dir, info.getName());
            long offset = target.exists() && target.length() == info.getCurBytes() ? info.getCurBytes() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
            try {
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_PARTIAL) offset = 0;
                if (code >= 300) throw new BaseException(ERROR_HTTP_STATUS, "http status " + code);
                long length = conn.getContentLengthLong();
                info.setTotalBytes(length < 0 ? -1 : offset + length);
                info.setCurBytes(offset);
                long lastProgress = 0;
                byte[] buf = new byte[16 * 1024];
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, offset > 0)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        info.setCurBytes(info.getCurBytes() + n);
                        if (stopAs != 0) return;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastProgress >= task.minProgressTimeMsInterval) {
                            lastProgress = now;
                            notify(l -> l.onProgress(info));
                        }
                    }
                }
                if (info.getTotalBytes() < 0) info.setTotalBytes(info.getCurBytes());
                notify(l -> l.onProgress(info));
            } finally {
                conn.disconnect();
            }
        }

        private void notify(java.util.function.Consumer<AbsDownloadListener> call) {
            if (task.subThreadListener != null) call.accept(task.subThreadListener);
            AbsDownloadListener main = task.mainThreadListener;
            if (main != null) mainHandler.post(() -> call.accept(main));
        }
    }
}
