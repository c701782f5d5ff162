package com.xd.example;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.xd.standin.DownloadRoutes;
import com.xd.standin.StandInServer;
import com.zenlelix.frontend.DownloadMD5Util;
import com.zenlelix.frontend.DownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's patch download (com.zenlelix DownloadService). The game's part: its GameActivity
 * (which binds the service), the patch record it writes, and the extras it starts the service
 * with. The files come from the stand-in server's /patch/SIZE/NAME. Files are given as
 * "NAME=SIZE[:cut=N][:md5=HASH]", separated by spaces: cut=N breaks the first connection after N
 * bytes, md5= puts another hash in the record. Results are the GameActivity natives.
 */
public final class DownloadJobs {

    static final String PROMPTS = "Downloading|Verifying|Finished|Verify failed|Paused";

    private DownloadJobs() {
    }

    /** Both files downloaded, verified and recorded. -Dargs='a.pak=300000 b.pak=120000' */
    public static void downloadPatch(String args) throws Exception {
        Session s = start(Host.server(), args.isEmpty() ? "a.pak=300000 b.pak=120000" : args);
        Host.print(s.waitFinished(20000) ? "all files finished" : "not finished");
        s.printState();
        s.stop();
    }

    /** The record holds another hash: the file fails its check. -Dargs='a.pak=100000:md5=0123456789abcdef0123456789abcdef' */
    public static void downloadBadMd5(String args) throws Exception {
        Session s = start(Host.server(), args.isEmpty() ? "a.pak=100000:md5=0123456789abcdef0123456789abcdef" : args);
        runUntil(() -> Host.last("nativeReportError") != null, 20000);
        s.printState();
        s.stop();
    }

    /** The first connection breaks; the download goes on from the saved size. -Dargs='a.pak=400000:cut=150000' */
    public static void downloadResume(String args) throws Exception {
        Session s = start(Host.server(), args.isEmpty() ? "a.pak=400000:cut=150000" : args);
        Host.print(s.waitFinished(30000) ? "all files finished" : "not finished");
        for (StandInServer.Request r : s.server.requests()) {
            if (r.path.startsWith("/patch/")) Host.print("request " + r + " Range: " + r.header("Range"));
        }
        s.printState();
        s.stop();
    }

    /**
     * On a device before Android 12 the notification's tap goes to DownloadClickReceiver. The
     * download is finished, then the notification is tapped. -Dargs='a.pak=50000'
     */
    public static void downloadTap(String args) throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            Session s = start(Host.server(), args.isEmpty() ? "a.pak=50000" : args);
            Host.print(s.waitFinished(20000) ? "all files finished" : "not finished");
            Notification n = s.notification();
            Host.print("tap the notification: " + n.contentIntent);
            n.contentIntent.send();
            Host.waitFor(() -> true, 0);
            Application app = RuntimeEnvironment.getApplication();
            Intent started = shadowOf(app).getNextStartedActivity();
            Host.print("started activity " + (started == null ? null : started.getComponent()));
            Intent stopped = shadowOf(app).getNextStoppedService();
            Host.print("stopped service " + (stopped == null ? null : stopped.getComponent()));
            Host.print("notifications left " + shadowOf(s.notificationManager()).size());
            s.stop();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The record's size does not fit on the disk. -Dargs='a.pak=1125899906842624' */
    public static void downloadStorageFull(String args) throws Exception {
        Session s = start(Host.server(), args.isEmpty() ? "a.pak=1125899906842624" : args);
        runUntil(() -> Host.last("nativeReportError") != null, 20000);
        s.printState();
        s.stop();
    }

    /** A download the game has started. */
    public static final class Session {
        public final StandInServer server;
        public final File folder;
        public final File record;
        public final GameActivity game;
        public final ServiceController<DownloadService> service;

        Session(StandInServer server, File folder, File record, GameActivity game, ServiceController<DownloadService> service) {
            this.server = server;
            this.folder = folder;
            this.record = record;
            this.game = game;
            this.service = service;
        }

        /** True once the last file is verified (the empty-name progress call). */
        public boolean waitFinished(long timeoutMs) {
            return runUntil(() -> finishedCalls() > 0, timeoutMs);
        }

        public JSONObject entry(String name) throws Exception {
            JSONArray patches = new JSONObject(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("DownloadingPatches");
            for (int i = 0; i < patches.length(); i++) {
                if (patches.getJSONObject(i).getString("PatchPak").equals(name)) return patches.getJSONObject(i);
            }
            return null;
        }

        public NotificationManager notificationManager() {
            return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        public Notification notification() {
            return shadowOf(notificationManager()).getNotification(7);
        }

        void printState() throws Exception {
            Host.print("record " + new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) Host.print("file " + f.getName() + " " + f.length() + " bytes, md5 " + DownloadMD5Util.GetFileMD5(f.getPath()));
            }
            Notification n = notification();
            if (n != null) {
                Host.print("notification " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
            }
            Host.print("isDownloadFinished " + game.isDownloadFinished());
        }

        /** The game lets the service go, as it does when the download ends. */
        public void stop() {
            service.get().Clear();
            service.destroy();
        }
    }

    /**
     * Lets the device run until cond holds or about realMs of real time has passed: each step
     * moves its clock (Robolectric's, which the heartbeat's delays wait for) by 100 ms and runs
     * the main looper's tasks (the download's callbacks).
     */
    public static boolean runUntil(BooleanSupplier cond, long realMs) {
        for (long waited = 0; waited < realMs; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return cond.getAsBoolean();
    }

    static int finishedCalls() {
        int n = 0;
        synchronized (Host.results) {
            for (String r : Host.results) {
                if (r.startsWith("nativeUpdateDownloadProcess: 0 0 0 ") && r.endsWith(" ")) n++;
            }
        }
        return n;
    }

    /** The game's part: the record, its GameActivity, and the service started with its extras. */
    public static Session start(StandInServer server, String specs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "patch");
        deleteAll(folder);
        folder.mkdirs();
        File record = new File(app.getFilesDir(), "PatchInfo.json");

        List<String> urls = new ArrayList<>();
        List<String> names = new ArrayList<>();
        JSONArray patches = new JSONArray();
        for (String spec : specs.trim().split("\\s+")) {
            String[] parts = spec.split(":");
            String name = parts[0].substring(0, parts[0].indexOf('='));
            long size = Long.parseLong(parts[0].substring(parts[0].indexOf('=') + 1));
            String url = server.baseUrl() + "/patch/" + Math.min(size, Integer.MAX_VALUE) + "/" + name;
            String md5 = size <= Integer.MAX_VALUE ? md5(DownloadRoutes.bytes(name, (int) size)) : "";
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].startsWith("cut=")) url += "?" + parts[i];
                if (parts[i].startsWith("md5=")) md5 = parts[i].substring(4);
            }
            urls.add(url);
            names.add(name);
            patches.put(new JSONObject().put("PatchPak", name).put("PakFileSize", size).put("PatchHash", md5)
                    .put("PatchVersion", 2).put("DownloadedSize", 0));
        }
        Files.write(record.toPath(), new JSONObject().put("PatchedVersion", 1).put("DownloadingPatches", patches)
                .toString().getBytes(StandardCharsets.UTF_8));
        Host.print("record written " + record);

        Intent intent = new Intent(app, DownloadService.class)
                .putExtra(DownloadService.DOWNLOAD_PACKAGE, app.getPackageName())
                .putExtra(DownloadService.DOWNLOAD_PATCHINFO, record.getPath())
                .putExtra(DownloadService.DOWNLOAD_URL, String.join(" ", urls))
                .putExtra(DownloadService.DOWNLOAD_FOLDER, folder.getPath() + "/")
                .putExtra(DownloadService.DOWNLOAD_FILE, String.join(" ", names))
                .putExtra(DownloadService.DOWNLOAD_PROMPTINFO, PROMPTS);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
        // The device's part: the service's binder for the game's bindService, and the game as the
        // package's launcher.
        ComponentName serviceName = new ComponentName(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(serviceName, service.get().onBind(intent));
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        GameActivity game = Host.activity(GameActivity.class);
        Host.waitFor(() -> true, 0);
        Host.print("start DownloadService " + intent.getExtras());
        service.create().startCommand(0, 1);
        return new Session(server, folder, record, game, service);
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }
}
