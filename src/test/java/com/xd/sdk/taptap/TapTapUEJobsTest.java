/*
 * The tests call static methods of XDGTapSDKWrapperUE_CN right after TapTapJobs.start. Start's
 * boolean says whether the TapTap client is on the device, and its optional second argument picks
 * the global region instead of the default one. Callbacks are registered with a number first, and
 * each result line ends with that number. After each call TapTapJobs.settle runs the activity for
 * the given milliseconds, and then the test reads a result, the license dialog's text,
 * Robolectric's latest AlertDialog, the moment page view or the next started activity.
 * Host.results is emptied before each test; the force-update test resets the static latest version
 * in finally.
 */
package com.xd.sdk.taptap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.taptap.sdk.moment.TapMomentInternal;
import com.taptap.sdk.update.TapTapUpdate;
import com.xd.XDGTapSDKWrapperUE_CN;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.StandInTapTapClient;
import com.xd.example.TapTapJobs;
import com.xd.standin.MomentRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TapTap jobs of the Unreal bridge XDGTapSDKWrapperUE_CN, one test a job. */
@RunWith(ExampleRunner.class)
public class TapTapUEJobsTest {

    @Before
    public void clear() {
        Host.results.clear();
    }

    @Test
    public void checkLicenseWithoutClientShowsTheDownloadDialog() {
        Activity activity = TapTapJobs.start(false);
        XDGTapSDKWrapperUE_CN.registerLicenseCallback(1);
        XDGTapSDKWrapperUE_CN.checkLicense(activity, false);
        // The 300 ms of settling give the license check time to find the client missing and put up
        // its dialog.
        TapTapJobs.settle(activity, 300);
        assertEquals("TapTap is not installed. Download TapTap to check your license. [Download TapTap]",
                TapTapJobs.licenseDialog());
    }

    @Test
    public void forcedCheckWithTheUnsignedClientFailsToConnectAndNeverSucceeds() {
        // Here the client is present, so no download dialog appears. The forced check runs for a
        // full second and still reports no success.
        Activity activity = TapTapJobs.start(true);
        XDGTapSDKWrapperUE_CN.registerLicenseCallback(1);
        XDGTapSDKWrapperUE_CN.checkLicense(activity, true);
        TapTapJobs.settle(activity, 1000);
        assertNull(TapTapJobs.licenseDialog());
        assertNull(Host.last("onLicenseSuccess"));
    }

    @Test
    public void dlcCallbackRegisteredAfterInitGetsTheQuery() {
        Activity activity = TapTapJobs.start(true);
        // The DLC callback is registered after start has already run init, and the query result
        // still reaches it.
        XDGTapSDKWrapperUE_CN.registerDLCCallback(2);
        XDGTapSDKWrapperUE_CN.queryDLC(activity, "[\"sku1\",\"sku2\"]");
        TapTapJobs.settle(activity, 1000);
        String result = Host.last("onDLCQueryResult");
        assertNotNull(result);
        // The line is a status of 0, then a JSON map of every queried sku to 0, then the callback
        // number 2.
        assertTrue(result, result.startsWith("onDLCQueryResult: 0 {"));
        assertTrue(result, result.contains("\"sku1\":0") && result.contains("\"sku2\":0") && result.endsWith(" 2"));
    }

    @Test
    public void queryDLCWithoutClientShowsTheDownloadDialog() {
        // A DLC query without the client shows the same download dialog as the license check.
        Activity activity = TapTapJobs.start(false);
        XDGTapSDKWrapperUE_CN.registerDLCCallback(2);
        XDGTapSDKWrapperUE_CN.queryDLC(activity, "[\"sku1\"]");
        TapTapJobs.settle(activity, 300);
        assertEquals("TapTap is not installed. Download TapTap to check your license. [Download TapTap]",
                TapTapJobs.licenseDialog());
    }

    @Test
    public void purchaseDLCIsNotPurchased() {
        Activity activity = TapTapJobs.start(true);
        XDGTapSDKWrapperUE_CN.registerDLCCallback(3);
        XDGTapSDKWrapperUE_CN.purchaseDLC(activity, "sku1");
        TapTapJobs.settle(activity, 1000);
        // The purchase result names the sku, then its state 0, then the callback number.
        assertEquals("onDLCPurchaseResult: sku1 0 3", Host.last("onDLCPurchaseResult"));
    }

    @Test
    public void momentOpenAndCloseReachTheCallback() {
        // Moments work even when start says the client is absent.
        Activity activity = TapTapJobs.start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentOpen();
        TapTapJobs.settle(activity, 200);
        // Opening reports 30000 and closing reports 30100, both with an empty msg.
        assertEquals("onMomentCallback: {\"code\":30000,\"msg\":\"\"} 4", Host.last("onMomentCallback"));
        XDGTapSDKWrapperUE_CN.momentClose();
        TapTapJobs.settle(activity, 200);
        assertEquals("onMomentCallback: {\"code\":30100,\"msg\":\"\"} 4", Host.last("onMomentCallback"));
    }

    @Test
    public void momentOpenSceneLoadsTheScene() {
        Activity activity = TapTapJobs.start(false);
        XDGTapSDKWrapperUE_CN.momentOpenScene("scene-7");
        TapTapJobs.settle(activity, 200);
        // The scene id reaches the moment page as query parameters of the URL it loads, next to
        // type=4.
        String url = shadowOf(TapMomentInternal.INSTANCE.getPageView()).getLastLoadedUrl();
        assertTrue(url, url.contains("type=4") && url.contains("scene_id=scene-7"));
    }

    @Test
    public void momentPublishHandsImagesAndVideosInTheirPlaces() {
        Activity activity = TapTapJobs.start(false);
        XDGTapSDKWrapperUE_CN.momentPublish("{\"content\":\"hi\",\"imagePaths\":[\"a.png\"],\"videoPaths\":[\"v.mp4\"]}");
        TapTapJobs.settle(activity, 200);
        // A one-element array holds the handler's answer because the lambda cannot assign a local
        // variable.
        String[] data = new String[1];
        TapMomentInternal.INSTANCE.getPageView().callHandler("getPublishData", "", d -> data[0] = d);
        // The page hands back videoPaths before imagePaths, not in the order they were sent, so
        // this check is tied to that key order.
        assertEquals("{\"content\":\"hi\",\"videoPaths\":[\"v.mp4\"],\"imagePaths\":[\"a.png\"]}", data[0]);
    }

    @Test
    public void momentFetchNotificationGivesTheGamesUnreadCount() {
        // Reminders are set for two client ids, and only the one matching the game's client id
        // should be counted.
        MomentRoutes.remind("example-tap-client-id", 3);
        MomentRoutes.remind("another-game", 5);
        Activity activity = TapTapJobs.start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentFetchNotification();
        // The notification fetch answers later, so the test polls up to 100 times at 100 ms each,
        // stopping as soon as a moment callback arrives.
        for (int i = 0; i < 100 && Host.last("onMomentCallback") == null; i++) TapTapJobs.settle(activity, 100);
        // The unread count comes back as the msg string "3" with code 20000; the other game's 5 is
        // left out.
        assertEquals("onMomentCallback: {\"code\":20000,\"msg\":\"3\"} 4", Host.last("onMomentCallback"));
    }

    @Test
    public void momentCloseWithTitleAsksAndCancelKeepsThePage() {
        Activity activity = TapTapJobs.start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentOpen();
        TapTapJobs.settle(activity, 200);
        XDGTapSDKWrapperUE_CN.momentCloseWithTitle("Leave?", "Not saved");
        TapTapJobs.settle(activity, 200);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(ask).getTitle().toString());
        // Cancelling the leave dialog reports 50000, and the page view is kept rather than closed.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TapTapJobs.settle(activity, 200);
        assertEquals("onMomentCallback: {\"code\":50000,\"msg\":\"\"} 4", Host.last("onMomentCallback"));
        assertNotNull(TapMomentInternal.INSTANCE.getPageView());
    }

    @Test
    public void openReviewInTheGlobalRegionFallsBackToItsWebPageWithoutClient() {
        Activity activity = TapTapJobs.start(false, "global");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TapTapJobs.resolvable("https://tap.io", "browser");
        XDGTapSDKWrapperUE_CN.openReview(activity, "123");
        TapTapJobs.settle(activity, 100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // String.valueOf turns a missing start into "null", so a failed fallback shows up as a
        // value mismatch instead of a NullPointerException.
        assertEquals("https://tap.io/GNYwFaZr?subc1=123", String.valueOf(started == null ? null : started.getData()));
    }

    @Test
    public void openReviewOpensTheClientDeepLink() {
        Activity activity = TapTapJobs.start(false);
        // checkActivities is not turned on here, so the deep link Intent is recorded even though
        // no installed app handles it.
        XDGTapSDKWrapperUE_CN.openReview(activity, "123");
        TapTapJobs.settle(activity, 100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("taptap://taptap.com/app?tab_name=review&app_id=123", started.getData().toString());
    }

    @Test
    public void updateGameCancelReachesTheGame() {
        Activity activity = TapTapJobs.start(false);
        // checkForceUpdate comes first here; updateGame then puts up a dialog whose negative
        // button reaches callback 5 as cancel true.
        XDGTapSDKWrapperUE_CN.checkForceUpdate();
        XDGTapSDKWrapperUE_CN.updateGame(activity, "123", 5);
        TapTapJobs.settle(activity, 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TapTapJobs.settle(activity, 100);
        assertEquals("onUpdateGameCallback: {\"cancel\":true} 5", Host.last("onUpdateGameCallback"));
    }

    @Test
    public void updateGameInTheGlobalRegionNeedsAnAppIdAndFallsBackToTheWebPage() {
        Activity activity = TapTapJobs.start(false, "global");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TapTapJobs.resolvable("https://tap.io", "browser");
        // An empty app id starts nothing in the global region.
        XDGTapSDKWrapperUE_CN.updateGame(activity, "", 6);
        TapTapJobs.settle(activity, 100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A real id is appended to the web page URL as subc1.
        XDGTapSDKWrapperUE_CN.updateGame(activity, "777", 6);
        TapTapJobs.settle(activity, 100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://tap.io/GNYwFaZr?subc1=777", String.valueOf(started == null ? null : started.getData()));
    }

    @Test
    public void checkForceUpdateForcesANewerVersionInCnAndIsRefusedGlobally() {
        // The latest version is set above the app's own version so that a forced update is due;
        // finally puts it back to null because the value is static and shared with the other
        // tests.
        TapTapUpdate.setLatestVersion("1.0.10");
        try {
            Activity activity = TapTapJobs.start(false);
            XDGTapSDKWrapperUE_CN.checkForceUpdate();
            TapTapJobs.settle(activity, 100);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(forced != null && forced.isShowing());
            // The cn dialog is dismissed first, so the global check passes only if it leaves no
            // dialog showing.
            forced.dismiss();
            activity = TapTapJobs.start(false, "global");
            XDGTapSDKWrapperUE_CN.checkForceUpdate();
            TapTapJobs.settle(activity, 100);
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            TapTapUpdate.setLatestVersion(null);
        }
    }
}
