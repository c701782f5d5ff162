package com.zenlelix.frontend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.xd.example.DownloadJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.standin.DownloadRoutes;
import com.xd.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's patch download: DownloadService started with the game's extras, files from the
 * stand-in server, results through the GameActivity natives (recorded by ShadowGameActivity).
 */
@RunWith(ExampleRunner.class)
public class DownloadServiceTest {

    /**
     * Set by each test and stopped in tearDown; it stays null when DownloadJobs.start throws,
     * hence the null check there.
     */
    private DownloadJobs.Session session;
    /**
     * JUnit builds a new instance for each test, so this holds the real SDK level before any
     * override; tearDown writes it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        Host.results.clear();
    }

    @After
    public void tearDown() {
        if (session != null) session.stop();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Matches on "/" + name, so "p1.pak" matches a path ending "/p1.pak" but not one ending
     * "/xp1.pak".
     */
    private List<StandInServer.Request> requests(String name) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request r : session.server.requests()) {
            if (r.path.endsWith("/" + name)) found.add(r);
        }
        return found;
    }

    @Test
    public void eachFileIsDownloadedVerifiedAndRecordedWithProgressReachingTheGame() throws Exception {
        session = DownloadJobs.start(Host.server(), "p1.pak=300000 p2.pak=120000");

        assertTrue(session.waitFinished(20000));
        // split(" ")[4] takes the fourth argument of the last progress call (index 0 is the call
        // name). The check wants an earlier report with zeros for the first three arguments, that
        // same fourth argument and an empty file name, shown by the trailing space.
        assertTrue(Host.results.contains("nativeUpdateDownloadProcess: 0 0 0 " + Host.last("nativeUpdateDownloadProcess").split(" ")[4] + " "));
        // Completion report for p1: downloaded and total both 300000, then a number, a token and
        // the file name.
        assertTrue(Host.results.stream().anyMatch(r -> r.matches("nativeUpdateDownloadProcess: 300000 300000 \\d+ \\S+ p1\\.pak")));
        assertEquals(300000, session.entry("p1.pak").getLong("DownloadedSize"));
        assertEquals(120000, session.entry("p2.pak").getLong("DownloadedSize"));
        assertArrayEquals(DownloadRoutes.bytes("p2.pak", 120000), Files.readAllBytes(new File(session.folder, "p2.pak").toPath()));
        assertTrue(session.game.isDownloadFinished());
    }

    @Test
    public void aWrongMd5ReportsErrorMd5AndFetchesTheFileAgainFromTheStart() throws Exception {
        session = DownloadJobs.start(Host.server(), "bad.pak=100000:md5=0123456789abcdef0123456789abcdef");

        // A second request for bad.pak means the checksum failure led to a retry.
        assertTrue(DownloadJobs.runUntil(() -> requests("bad.pak").size() >= 2, 20000));
        assertEquals("nativeReportError: Error_Md5", Host.last("nativeReportError"));
        // The retry has no Range header, so the file is fetched from byte 0 and not resumed from
        // the bad copy.
        assertNull(requests("bad.pak").get(1).header("Range"));
        assertFalse(session.game.isDownloadFinished());
    }

    @Test
    public void aCutConnectionResumesFromTheSavedSize() throws Exception {
        session = DownloadJobs.start(Host.server(), "cut.pak=400000:cut=150000");

        assertTrue(DownloadJobs.runUntil(() -> Host.last("nativeUpdateDownloadProcess") != null
                && Host.last("nativeUpdateDownloadProcess").startsWith("nativeUpdateDownloadProcess: 150000 "), 10000));
        assertEquals(150000, session.entry("cut.pak").getLong("DownloadedSize"));
        assertTrue(session.waitFinished(30000));
        List<StandInServer.Request> requests = requests("cut.pak");
        assertEquals(2, requests.size());
        // The one resume request asks from the saved size to the end: bytes=150000- for a
        // 400000-byte file.
        assertEquals("bytes=150000-", requests.get(1).header("Range"));
        assertEquals(400000, session.entry("cut.pak").getLong("DownloadedSize"));
        // A matching whole-file MD5 shows the resumed bytes were appended after the first 150000
        // and nothing was duplicated.
        assertEquals(DownloadJobs.md5(DownloadRoutes.bytes("cut.pak", 400000)),
                DownloadMD5Util.GetFileMD5(new File(session.folder, "cut.pak").getPath()));
    }

    @Test
    public void theRecordedSizeNotFittingOnDiskPausesAndReportsStorage() throws Exception {
        session = DownloadJobs.start(Host.server(), "huge.pak=1125899906842624");

        assertTrue(DownloadJobs.runUntil(() -> Host.last("nativeReportError") != null, 20000));
        assertEquals("nativeReportError: Error_Space_Not_Enough", Host.last("nativeReportError"));
        assertNotNull(Host.last("nativeReportStorage"));
        // No request at all: the space check fails before any fetch begins.
        assertTrue(requests("huge.pak").isEmpty());
    }

    @Test
    public void beforeAndroid12TappingTheNotificationReachesDownloadClickReceiver() throws Exception {
        // Build.VERSION_CODES.R is Android 11, just below 12, so the service takes its
        // pre-Android-12 notification path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        session = DownloadJobs.start(Host.server(), "tap.pak=50000");
        assertTrue(session.waitFinished(20000));

        session.notification().contentIntent.send();
        // Sending the PendingIntent only queues work on the main looper; idling runs it before the
        // shadows are checked.
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.epicgames.ue4.GameActivity", launched.getComponent().getClassName());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // GameActivity.Clear reached the service's notifier, which removed its notification.
        assertEquals(0, shadowOf(session.notificationManager()).size());
    }
}
