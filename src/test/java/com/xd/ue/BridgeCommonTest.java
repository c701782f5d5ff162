/*
 * Drives the common bridge the way a game engine does. Each job is sent as a named command with
 * JSON arguments and a callback id, and the bridge's JSON answer is read back later by that id.
 * setUp resets the shared state, opens a host activity and registers the bridge services on it;
 * tearDown puts back the settings a game can change. Most tests first run initialized, which
 * clears the initialized flag, turns off the agreement dialog and sends initSDK, so later commands
 * run against a started SDK.
 */
package com.xd.ue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.example.CommonUEJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.ShadowRecordingWebView;
import com.xd.example.WebPage;
import com.xd.sdk.common.bridge.CommonImpl;
import com.xd.sdk.core.utils.EnvHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Unity game's jobs through the bridge service XDGBridgeCommon (BridgeCommonImpl, CommonImpl),
 * registered as the Unity plug-in does; results are the bridge's JSON.
 */
@RunWith(ExampleRunner.class)
public class BridgeCommonTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        UEJobsSupport.start();
        activity = Host.activity(Activity.class);
        CommonUEJobs.registerServices(activity);
    }

    @After
    public void tearDown() {
        UEJobsSupport.restore();
    }

    /** The content of the bridge's result for the callback id. */
    private static JSONObject content(String name, String callbackId) throws Exception {
        // Answers arrive asynchronously, so this waits up to ten seconds for a result under that
        // name and id before reading it.
        Host.waitFor(() -> CommonUEJobs.bridgeResult(name, callbackId) != null, 10_000);
        String result = CommonUEJobs.bridgeResult(name, callbackId);
        // The recorded result carries a prefix before its JSON, so parsing starts at the first
        // brace. Code 0 is required, and content is itself a JSON string that is parsed a second
        // time.
        JSONObject json = new JSONObject(result.substring(result.indexOf('{')));
        assertEquals(0, json.getInt("code"));
        return new JSONObject(json.getString("content"));
    }

    private void initialized() throws Exception {
        // Clears the SDK's initialized flag so initSDK runs again instead of answering that it has
        // already started.
        UEJobsSupport.notInitialized();
        CommonImpl.disableAgreementUI();
        CommonUEJobs.send(false, "initSDK", "{\"initSDK\":" + CommonUEJobs.UNITY_INIT + "}", "init");
        assertTrue(content("bridge", "init").getBoolean("success"));
    }

    @Test
    public void initSDKAnswersSuccessAndTakesOnlyAnExactPackageType() throws Exception {
        UEJobsSupport.notInitialized();
        CommonImpl.disableAgreementUI();
        assertFalse(EnvHelper.isIsAgreementUIEnable());
        assertFalse(CommonImpl.isInitialized());

        // Sends lang 5, packageType GooglePlay and gamePhase beta; the assertions below show that
        // each one reached the SDK.
        CommonUEJobs.send(false, "initSDK", "{\"initSDK\":{\"lang\":5,\"packageType\":\"GooglePlay\",\"gamePhase\":\"beta\"}}", "1");
        JSONObject result = content("bridge", "1");

        assertTrue(result.getBoolean("success"));
        assertEquals("", result.getString("message"));
        assertTrue(CommonImpl.isInitialized());
        assertEquals("GooglePlay", CommonImpl.getPackageType());
        assertEquals(5, XDGCommonUE.getLanguage());

        // Unlike the Unreal entry point's match, an inexact name leaves the default.
        UEJobsSupport.notInitialized();
        CommonUEJobs.send(false, "initSDK", "{\"initSDK\":{\"packageType\":\"GooglePlay_CN\"}}", "2");
        assertTrue(content("bridge", "2").getBoolean("success"));
        assertEquals("Normal", CommonImpl.getPackageType());

        // Because the flag was not cleared again, this initSDK still answers with code 0, but its
        // message says the SDK is already initialized.
        CommonUEJobs.send(false, "initSDK", "{\"initSDK\":{}}", "3");
        assertEquals("sdk has been initialized. ", content("bridge", "3").getString("message"));
    }

    @Test
    public void anUnrealGameOnTheBridgeGetsItsResultsThroughNativeOnResult() throws Exception {
        UEJobsSupport.notInitialized();
        CommonImpl.disableAgreementUI();
        GameActivity game = Host.activity(GameActivity.class);
        CommonUEJobs.registerServices(game);

        // With the services registered on a GameActivity and the send flag true, the answer goes
        // to nativeOnResult, and nothing is recorded under "bridge".
        CommonUEJobs.send(true, "initSDK", "{\"initSDK\":{\"lang\":2}}", "ue-1");

        assertTrue(content("nativeOnResult", "ue-1").getBoolean("success"));
        assertNull(Host.last("bridge"));
    }

    @Test
    public void openWebPageAnswersThePagesActionsAndPreloadLoadsThePage() throws Exception {
        initialized();
        CommonUEJobs.pass();
        CommonUEJobs.send(false, "openWebPage", "{\"openWebPage\":" + JSONObject.quote(CommonUEJobs.pageUrl("")) + "}", "web");
        // The page opens asynchronously, so the test waits for its WebView and then marks it
        // loaded before calling into it.
        Host.waitFor(() -> WebPage.find(activity) != null, 5_000);
        WebView webView = WebPage.find(activity);
        WebPage.loaded(webView);

        // A gameMessage call answers the openWebPage callback with actionType 1 and the page's
        // data. closePage then answers the same id again with actionType 0, so one callback id
        // receives several answers.
        WebPage.call(webView, "gameMessage", "{\"level\":3}", "JS_CB_1", 500);
        JSONObject message = content("bridge", "web");
        assertEquals(1, message.getInt("actionType"));
        assertEquals(3, message.getJSONObject("actionData").getInt("level"));
        WebPage.call(webView, "closePage", "{}", "JS_CB_2", 500);
        assertEquals(0, content("bridge", "web").getInt("actionType"));

        CommonUEJobs.pass();
        // Clearing earlier loads makes the first recorded WebView the one that preload created.
        ShadowRecordingWebView.loaded.clear();
        String url = CommonUEJobs.pageUrl("");
        CommonUEJobs.send(false, "preload", "{\"preload\":" + JSONObject.quote(url) + "}", "p");
        Host.waitFor(() -> !ShadowRecordingWebView.loaded.isEmpty(), 2_000);
        assertEquals(url, ((ShadowRecordingWebView) Shadow.extract(ShadowRecordingWebView.loaded.get(0))).getLastLoadedUrl());
    }

    @Test
    public void setLanguageStoreReviewTrackingAndCustomerIdCommandsReachTheSdk() throws Exception {
        initialized();
        // Only log lines written after this point are searched.
        int before = ShadowLog.getLogs().size();

        CommonUEJobs.send(false, "setLanguage", "{\"langType\":6}", "c1");
        CommonUEJobs.pass();
        CommonUEJobs.send(false, "storeReview", "{}", "c2");
        CommonUEJobs.send(false, "trackEvent", "{\"eventName\":\"level_up\",\"properties\":\"{\\\"level\\\":3}\"}", "c3");
        CommonUEJobs.send(false, "trackEvent", "{\"eventName\":\"opened\",\"properties\":\"not json\"}", "c4");
        CommonUEJobs.send(false, "trackRole", "{\"trackRole\":{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":10}}", "c5");
        // An empty customer id is refused, and this shows as a failure line in the log rather than
        // as a bridge error.
        CommonUEJobs.send(false, "customerId", "{\"customerId\":\"\"}", "c6");

        assertEquals(6, XDGCommonUE.getLanguage());
        // storeReview starts a VIEW intent for this package's market page, aimed at the store
        // app's package.
        assertEquals("android.intent.action.VIEW market://details?id=" + activity.getPackageName() + " in com.android.vending",
                CommonUEJobs.started());
        // Joins the new log messages into one string so each expected fragment can be searched.
        String logs = ShadowLog.getLogs().subList(before, ShadowLog.getLogs().size()).stream()
                .map(item -> item.msg).reduce("", (a, b) -> a + "\n" + b);
        assertTrue(logs, logs.contains("event=level_up user=null properties={\"level\":3}"));
        // Properties that are not JSON are dropped; the event is still tracked.
        assertTrue(logs, logs.contains("event=opened user=null properties="));
        // trackRole's serverId, roleName and roleLevel are logged as current_server, user_name and
        // level.
        assertTrue(logs, logs.contains("properties={\"current_server\":\"s1\",\"user_name\":\"Hero\",\"level\":10}"));
        assertTrue(logs, logs.contains("setAFCustomerId failed: customerId is null or empty"));
    }

    @Test
    public void commonImplStaticsAnswerTheUnityGame() throws Exception {
        initialized();
        // The timestamp is given here in seconds and appears in the query in milliseconds, so
        // 1700000000 becomes 1700000000000.
        assertEquals("1700000000000", CommonUEJobs.query(CommonImpl.buildRequestUrlString(CommonUEJobs.gatewayUrl(), 1700000000L), "timestamp"));
        assertFalse(CommonImpl.isCN());
        // The config string is JSON with a tapsdk object that holds the client id.
        assertEquals("example-tap-client-id", new JSONObject(CommonImpl.getTapSDKConfig()).getJSONObject("tapsdk").getString("client_id"));

        // After setTargetCountryOrRegion, built URLs carry the code as countryCode; tearDown
        // resets it to null for later tests.
        CommonImpl.setTargetCountryOrRegion("JP");
        assertEquals("JP", CommonUEJobs.query(CommonImpl.buildRequestUrlString(CommonUEJobs.gatewayUrl(), 1), "countryCode"));

        // Given an intent that carries a deep link, setGameActivity sends a handle_url log
        // containing the link's scheme; the check polls the log server for up to five seconds.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("example-game://open/reward?id=7")));
        CommonImpl.setGameActivity(activity);
        assertTrue(Host.waitFor(() -> CommonUEJobs.logServerGot("sdkcommon_handle_url")
                && CommonUEJobs.logServerGot("example-game"), 5_000));
    }
}
