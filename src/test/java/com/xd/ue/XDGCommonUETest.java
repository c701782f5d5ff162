/*
 * Exercises the Unreal-facing static entry points of XDGCommonUE on a GameActivity. It checks what
 * reaches the natives, the SDK's state, started intents, logs and built URLs. setUp resets shared
 * state through UEJobsSupport and opens the game activity. tearDown restores the agreement dialog,
 * the config file name and the target region, and signs the user out. Tests that need a started
 * SDK call initialized, which inits afresh with package type GooglePlay and callback id 1 and
 * requires a success line. Asynchronous results are read by name and callback id, waiting where
 * the answer is posted later.
 */
package com.xd.ue;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.example.CommonUEJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.ShadowRecordingWebView;
import com.xd.example.WebPage;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bridge.CommonImpl;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.XDConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Unreal game's jobs through XDGCommonUE; results are its natives' calls (ShadowXDGCommonUE). */
@RunWith(ExampleRunner.class)
public class XDGCommonUETest {

    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        UEJobsSupport.start();
        activity = Host.activity(GameActivity.class);
    }

    @After
    public void tearDown() {
        UEJobsSupport.restore();
    }

    private void initialized() throws ReflectiveOperationException {
        assertEquals("onInitSDKCompleted: true  1", UEJobsSupport.freshInit(activity, "GooglePlay", 1));
    }

    @Test
    public void initSDKReportsThroughTheNativeAndKeepsTheGamesParams() throws Exception {
        // Clears the initialized flag that earlier tests may have left set.
        UEJobsSupport.notInitialized();
        assertFalse(XDGCommonUE.isInitialized());
        XDGCommonUE.setAgreementUIEnable(false);

        // Passes package type GooglePlay_CN, language 5, game phase beta and a device-login JSON
        // of level 3; the assertions below show how each one is kept.
        String result = CommonUEJobs.ueInit(activity, "example", "GooglePlay_CN", 5, "beta", "{\"level\":3}", 1);

        assertEquals("onInitSDKCompleted: true  1", result);
        assertTrue(XDGCommonUE.isInitialized());
        assertEquals("7.7.3 ( 7070300 )", XDGCommonUE.getSDKVersionName());
        // This entry point keeps GooglePlay_CN as GooglePlay, while the bridge's initSDK in
        // BridgeCommonTest leaves it as Normal.
        assertEquals("GooglePlay", CommonImpl.getPackageType());
        assertEquals(5, XDGCommonUE.getLanguage());
        assertEquals("beta", CommonUEJobs.query(XDGCommonUE.getCommonQueryString(CommonUEJobs.gatewayUrl(), 1), "gamePhase"));
        // The device-login JSON ends up in the TapDB config, where its integer 3 reads back as a
        // double.
        assertEquals(3.0, XDConfigManager.getInstance().getXdConfig().tapSdkConfig.getTapDBConfig()
                .getDeviceLoginProperties().getDouble("level"), 0);

        // A second init with callback id 2 fails because the SDK is already initialized; the line
        // reads success false, the message, then the id.
        XDGCommonUE.initSDK(activity, "example", "GooglePlay", 2, "", null, 2);
        assertEquals("onInitSDKCompleted: false sdk has been initialized.  2", CommonUEJobs.waitForResult("onInitSDKCompleted", 2));
    }

    @Test
    public void otherPackageTypesAreNormalTheAgreementShowsAndAMissingActivityFailsInit() throws Exception {
        UEJobsSupport.notInitialized();
        // A null activity fails at once with "Init Params Exception" under callback id 3.
        XDGCommonUE.initSDK(null, "example", "GooglePlay", 2, "", null, 3);
        assertEquals("onInitSDKCompleted: false Init Params Exception 3", CommonUEJobs.waitForResult("onInitSDKCompleted", 3));

        // For an unknown package type with the agreement dialog left on, no result exists for id 4
        // until the dialog is accepted, and the type falls back to Normal.
        XDGCommonUE.initSDK(activity, "", "Huawei", 2, null, null, 4);
        Host.waitFor(() -> CommonUEJobs.agreement(activity) != null, 10_000);
        assertNotNull(CommonUEJobs.agreement(activity));
        assertNull(CommonUEJobs.result("onInitSDKCompleted", 4));
        CommonUEJobs.acceptAgreement(activity);
        assertEquals("onInitSDKCompleted: true  4", CommonUEJobs.waitForResult("onInitSDKCompleted", 4));
        assertEquals("Normal", CommonImpl.getPackageType());
    }

    @Test
    public void storeReviewOpensTheStoreOnlyAfterInit() throws Exception {
        UEJobsSupport.notInitialized();
        XDGCommonUE.storeReview(activity);
        Host.waitFor(() -> true, 0);
        // storeReview before init starts no activity.
        assertNull(CommonUEJobs.started());

        initialized();
        CommonUEJobs.pass();
        XDGCommonUE.storeReview(activity);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store intent opens this package's market page and targets the store app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), String.valueOf(intent.getData()));
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void setLanguageChangesGetLanguageAndTheLanguageTheRequestsCarry() throws Exception {
        initialized();
        XDGCommonUE.setLanguage(5);
        assertEquals(5, XDGCommonUE.getLanguage());
        // Language 5 is sent in requests as sdkLang ko_KR.
        assertEquals("ko_KR", CommonUEJobs.query(XDGCommonUE.getCommonQueryString(CommonUEJobs.gatewayUrl(), 1), "sdkLang"));

        // An unknown number follows the device (English here).
        XDGCommonUE.setLanguage(99);
        assertEquals(2, XDGCommonUE.getLanguage());
    }

    @Test
    public void openWebPageReportsThePagesActionsAndAnEmptyUrlAtOnce() throws Exception {
        initialized();
        CommonUEJobs.pass();
        // Callback id 5 ties every page action to this openWebPage call.
        XDGCommonUE.openWebPage(activity, CommonUEJobs.pageUrl(""), 5);
        Host.waitFor(() -> WebPage.find(activity) != null, 5_000);
        WebView webView = WebPage.find(activity);
        WebPage.loaded(webView);

        WebPage.call(webView, "gameMessage", "{\"level\":3}", "JS_CB_1", 500);
        // Numbers in the page's data come back as doubles, so level 3 reads 3.0, and gameMessage
        // answers with actionType 1.
        assertEquals("onOpenWebPageCompleted: 1 {\"level\":3.0} 5", Host.last("onOpenWebPageCompleted"));
        WebPage.call(webView, "closePage", "{\"reason\":\"done\"}", "JS_CB_2", 500);
        // closePage answers with actionType 0 and its data and then closes the page, so the
        // WebView disappears.
        assertEquals("onOpenWebPageCompleted: 0 {\"reason\":\"done\"} 5", Host.last("onOpenWebPageCompleted"));
        Host.waitFor(() -> WebPage.find(activity) == null, 1_000);
        assertNull(WebPage.find(activity));

        CommonUEJobs.pass();
        XDGCommonUE.openWebPage(activity, "", 6);
        // An empty URL opens nothing and answers at once with actionType 0 and empty data under id
        // 6.
        assertEquals("onOpenWebPageCompleted: 0  6", CommonUEJobs.waitForResult("onOpenWebPageCompleted", 6));
    }

    @Test
    public void preloadWebPageLoadsThePageOutOfSight() throws Exception {
        initialized();
        CommonUEJobs.pass();
        ShadowRecordingWebView.loaded.clear();
        String url = CommonUEJobs.pageUrl("");

        XDGCommonUE.preloadWebPage(activity, url);
        Host.waitFor(() -> !ShadowRecordingWebView.loaded.isEmpty(), 2_000);

        WebView webView = ShadowRecordingWebView.loaded.get(0);
        assertEquals(url, ((ShadowRecordingWebView) Shadow.extract(webView)).getLastLoadedUrl());
        // The preloaded WebView loads the URL without being attached to a window.
        assertFalse(webView.isAttachedToWindow());
    }

    @Test
    public void trackEventTrackRoleAndLogCommonEventReachTheirServices() throws Exception {
        initialized();
        // Earlier TapTapEvent logs are counted so only this test's lines are searched.
        int before = ShadowLog.getLogsForTag("TapTapEvent").size();
        Map<String, Object> properties = new HashMap<>();
        properties.put("level", 3);

        XDGCommonUE.trackEvent("level_up", properties);
        XDGCommonUE.trackRole("s1", "r1", "Hero", 10, "{\"vip\":1}");
        Map<String, Object> event = new HashMap<>();
        event.put("name", "ue_event");
        String sent = XDGCommonUE.logCommonEvent(event);

        String tapDb = ShadowLog.getLogsForTag("TapTapEvent").subList(before, ShadowLog.getLogsForTag("TapTapEvent").size())
                .stream().map(item -> item.msg).reduce("", (a, b) -> a + "\n" + b);
        assertTrue(tapDb, tapDb.contains("event=level_up user=null properties={\"level\":3}"));
        // trackRole is logged as a user_update event carrying the role name and level.
        assertTrue(tapDb, tapDb.contains("event=user_update user=null properties={\"current_server\":\"\",\"user_name\":\"Hero\",\"level\":10}"));
        // logCommonEvent returns the JSON it sends, which adds the client id to the game's fields;
        // the event also reaches the log server within five seconds.
        assertTrue(sent, sent.contains("\"name\":\"ue_event\"") && sent.contains("\"client_id\":\"example-client-id\""));
        assertTrue(Host.waitFor(() -> CommonUEJobs.logServerGot("\"name\":\"ue_event\""), 5_000));
    }

    @Test
    public void getAuthorizationSignsTheRequestOnceATokenIsStored() throws Exception {
        initialized();
        String url = CommonUEJobs.gatewayUrl();
        // With no stored token there is nothing to sign, so the header is empty.
        assertEquals("", XDGCommonUE.getAuthorization("GET", url, 1700000000000L));

        XDAccessToken token = new XDAccessToken();
        token.setKid("kid-1");
        token.setMacKey("mac-key-1");
        GlobalUserStore.INSTANCE.saveAccessToken(token);
        String header = XDGCommonUE.getAuthorization("GET", url, 1700000000000L);

        // The header takes the MAC id, ts, nonce, mac form, and the millisecond time 1700000000000
        // appears as ts 1700000000 in seconds.
        Matcher m = Pattern.compile("MAC id=\"kid-1\",ts=\"1700000000\",nonce=\"(\\w+)\",mac=\"([^\"]+)\"").matcher(header);
        assertTrue(header, m.matches());
        // Rebuilds the signed string: timestamp, nonce, method, path with query, host, port 443
        // and an empty line, each ending in a newline. Its HMAC-SHA1 under the MAC key,
        // Base64-encoded without wraps, must equal the mac field.
        String normalized = "1700000000\n" + m.group(1) + "\nGET\n/api/v1/role?server=s1\ngamesdk-os-prod-gateway.studio-global.example\n443\n\n";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("mac-key-1".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertEquals(Base64.encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP), m.group(2));
    }

    @Test
    public void bothEnginesCommonQueriesCarryTheTargetCountryAndAMillisecondTimestamp() throws Exception {
        initialized();
        XDGCommonUE.setTargetCountryOrRegion("KR");
        String ue = XDGCommonUE.getCommonQueryString(CommonUEJobs.gatewayUrl(), 1700000000000L);
        // Unity gives seconds (CommonImpl.buildRequestUrlString), Unreal milliseconds.
        String unity = CommonImpl.buildRequestUrlString(CommonUEJobs.gatewayUrl(), 1700000000L);

        // Both builders must give the same timestamp, country code, client id and server query
        // values.
        for (String url : new String[]{ue, unity}) {
            assertEquals("1700000000000", CommonUEJobs.query(url, "timestamp"));
            assertEquals("KR", CommonUEJobs.query(url, "countryCode"));
            assertEquals("example-client-id", CommonUEJobs.query(url, "clientId"));
            assertEquals("s1", CommonUEJobs.query(url, "server"));
        }
        // A string that is not a URL comes back unchanged.
        assertEquals("not a url", XDGCommonUE.getCommonQueryString("not a url", 1));
    }

    @Test
    public void getXDConfigJsonStrReadsTheConfigFileTheGameNames() throws Exception {
        initialized();
        // With the default file name, the returned string is exactly the asset file's text.
        assertEquals(asset("XDConfig.json"), XDGCommonUE.getXDConfigJsonStr(activity));

        // After the file name changes, the next read comes from XDConfig-cn.json.
        XDGCommonUE.updateConfigFileName("XDConfig-cn.json");
        Map<?, ?> cn = XDGCommonUE.jsonToMap(XDGCommonUE.getXDConfigJsonStr(activity));

        assertEquals("CN", cn.get("regionType"));
        // mapToJson followed by jsonToMap gives back an equal map.
        Map<?, ?> roundTrip = XDGCommonUE.jsonToMap(XDGCommonUE.mapToJson(cn));
        assertEquals(cn, roundTrip);
    }

    @Test
    public void onResumeGivesTheViewTheLandscapeSizeOnlyAfterALandscapeStart() {
        View portraitView = activity.findViewById(android.R.id.content);
        XDGCommonUE.onCreate(activity);
        XDGCommonUE.onResume(portraitView, activity);
        // In portrait, onResume leaves the width at -1, which is MATCH_PARENT in Android layout
        // params.
        assertEquals(-1, portraitView.getLayoutParams().width);

        // The +land qualifier makes the next activity start in landscape, and onCreate sees that
        // start before onResume sizes the view.
        RuntimeEnvironment.setQualifiers("+land");
        GameActivity landscape = Host.activity(GameActivity.class);
        View view = landscape.findViewById(android.R.id.content);
        XDGCommonUE.onCreate(landscape);
        XDGCommonUE.onResume(view, landscape);

        int width = landscape.getResources().getDisplayMetrics().widthPixels;
        int height = landscape.getResources().getDisplayMetrics().heightPixels;
        assertTrue(width > height);
        // The view gets the display's exact pixel size, which is wider than it is tall.
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(height, view.getLayoutParams().height);
    }

    /**
     * Reads a whole asset as UTF-8 so it can be compared with the config string byte for byte.
     */
    private String asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
