package com.xd.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.google.gson.JsonObject;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bridge.BridgeCommon;
import com.xd.sdk.common.bridge.BridgeCommonImpl;
import com.xd.sdk.common.bridge.CommonImpl;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.enginebridge.BridgeExtension;
import com.xd.standin.CommonRoutes;
import com.xd.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start and the common jobs, as the Unreal game plays them through XDGCommonUE (its
 * Activity a GameActivity, results through the natives that ShadowXDGCommonUE records) and as the
 * Unity game plays them through the bridge service XDGBridgeCommon (a plain Activity, results as
 * the bridge's JSON). Every host points at the stand-in server; the player accepts the agreement
 * when it shows. The page a game opens is the stand-in test page (WebRoutes), whose script's calls
 * are given as "NAME {DATA} ; NAME {DATA}" and played by WebPage.
 */
public final class CommonUEJobs {

    public static final String UNITY_INIT = "{\"lang\":2,\"channel\":\"example\",\"gamePhase\":\"beta\",\"packageType\":\"GooglePlay\",\"dbProperties\":{\"level\":3}}";

    /** The Unity plug-in's bridge services besides XDGBridgeCommon: interface, implementation. */

    private CommonUEJobs() {
    }

    // ---- Unreal: XDGCommonUE ----

    /**
     * XDGCommonUE.initSDK: "CHANNEL PACKAGE_TYPE LANGUAGE GAME_PHASE PROPERTIES_JSON", "-" an empty
     * word; a word noAgreementUI first turns the SDK's agreement dialog off (setAgreementUIEnable).
     * -Dargs='example GooglePlay 2 beta {"level":3}'
     */
    public static void ueInitSDK(String args) {
        String input = args.trim().isEmpty() ? "example GooglePlay 2 beta {\"level\":3}" : args.trim();
        if (input.startsWith("noAgreementUI")) {
            XDGCommonUE.setAgreementUIEnable(false);
            input = input.substring("noAgreementUI".length()).trim();
        }
        String[] w = words(input, 5);
        standIn();
        GameActivity activity = Host.activity(GameActivity.class);
        Host.print("SDK " + XDGCommonUE.getSDKVersionName() + ", initialized: " + XDGCommonUE.isInitialized());
        ueInit(activity, w[0], w[1], w[2] == null ? 0 : Integer.parseInt(w[2]), w[3], w[4], 1);
        Host.print("initialized: " + XDGCommonUE.isInitialized() + "; package type " + CommonImpl.getPackageType()
                + "; language " + XDGCommonUE.getLanguage() + "; game phase "
                + query(XDGCommonUE.getCommonQueryString(gatewayUrl(), 1), "gamePhase")
                + "; TapDB device properties " + XDConfigManager.getInstance().getXdConfig().tapSdkConfig.getTapDBConfig().getDeviceLoginProperties());
        XDGCommonUE.initSDK(activity, w[0], w[1], 2, w[3], null, 2);
        waitForResult("onInitSDKCompleted", 2);
    }

    /** XDGCommonUE.storeReview before SDK init, then after it. */
    public static void ueStoreReview(String args) {
        standIn();
        GameActivity activity = Host.activity(GameActivity.class);
        XDGCommonUE.storeReview(activity);
        Host.print("before init, opened: " + started());
        ueStart();
        pass();
        XDGCommonUE.storeReview(activity);
        Host.print("after init, opened: " + started());
    }

    /** XDGCommonUE.setLanguage with each number given, and getLanguage after it. -Dargs='5 1 99' */
    public static void ueLanguage(String args) {
        ueStart();
        for (String lang : words(args.trim().isEmpty() ? "5 1 99" : args.trim(), 0)) {
            XDGCommonUE.setLanguage(Integer.parseInt(lang));
            Host.print("setLanguage " + lang + " -> getLanguage " + XDGCommonUE.getLanguage()
                    + ", sdkLang " + query(XDGCommonUE.getCommonQueryString(gatewayUrl(), 1), "sdkLang"));
        }
    }

    /**
     * XDGCommonUE.openWebPage on the test page, whose script makes the calls given; "-" opens an
     * empty URL. -Dargs='gameMessage {"level":3} ; closePage {"reason":"done"}'
     */
    public static void ueOpenWebPage(String args) {
        GameActivity activity = ueStart();
        String calls = args.trim().isEmpty() ? "gameMessage {\"level\":3} ; closePage {\"reason\":\"done\"}" : args.trim();
        pass();
        XDGCommonUE.openWebPage(activity, calls.equals("-") ? "" : pageUrl(calls), 5);
        playPage(activity, calls.equals("-") ? "" : calls, "onOpenWebPageCompleted");
    }

    /** XDGCommonUE.preloadWebPage on the test page; the page loads out of sight. */
    public static void uePreloadWebPage(String args) {
        GameActivity activity = ueStart();
        pass();
        ShadowRecordingWebView.loaded.clear();
        XDGCommonUE.preloadWebPage(activity, pageUrl(args));
        printPreloaded();
    }

    /**
     * XDGCommonUE.trackEvent, trackRole and logCommonEvent, as "trackEvent NAME PROPERTIES_JSON ;
     * trackRole ACTION_TYPE ROLE_ID ROLE_NAME LEVEL EXTRA ; logCommonEvent MAP_JSON"; prints what the
     * TapDB service and the log service got.
     */
    public static void ueTrack(String args) {
        ueStart();
        String input = args.trim().isEmpty()
                ? "trackEvent level_up {\"level\":3} ; trackRole s1 r1 Hero 10 {\"vip\":1} ; logCommonEvent {\"name\":\"ue_event\",\"step\":2}"
                : args;
        int logs = ShadowLog.getLogsForTag("TapTapEvent").size();
        for (String part : input.split(";")) {
            String[] w = words(part.trim(), 2);
            if (w[0].equals("trackEvent")) {
                String[] e = words(w[1], 2);
                XDGCommonUE.trackEvent(e[0], map(e[1]));
            } else if (w[0].equals("trackRole")) {
                String[] r = words(w[1], 5);
                XDGCommonUE.trackRole(r[0], r[1], r[2], Integer.parseInt(r[3]), r[4]);
            } else if (w[0].equals("logCommonEvent")) {
                String sent = XDGCommonUE.logCommonEvent(map(w[1]));
                Host.print("logCommonEvent returned " + sent);
                Host.waitFor(() -> logServerGot(sent), 5_000);
                Host.print("log service got it: " + logServerGot(sent));
            }
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("TapTapEvent");
        for (ShadowLog.LogItem item : items.subList(logs, items.size())) Host.print("TapDB: " + item.msg);
    }

    /**
     * XDGCommonUE.setTargetCountryOrRegion, getCommonQueryString and getAuthorization, before and
     * after a token is stored: "COUNTRY METHOD URL TIMESTAMP_MS".
     * -Dargs='KR GET https://gamesdk-os-prod-gateway.studio-global.example/api/v1/role?server=s1 1700000000000'
     */
    public static void ueRequestSigning(String args) {
        ueStart();
        String[] w = words(args.trim().isEmpty() ? "KR GET " + gatewayUrl() + " 1700000000000" : args.trim(), 4);
        long ts = Long.parseLong(w[3]);
        XDGCommonUE.setTargetCountryOrRegion(w[0]);
        Host.print("getCommonQueryString: " + XDGCommonUE.getCommonQueryString(w[2], ts));
        Host.print("getAuthorization without a token: '" + XDGCommonUE.getAuthorization(w[1], w[2], ts) + "'");
        XDAccessToken token = new XDAccessToken();
        token.setKid("example-kid");
        token.setMacKey("example-mac-key");
        GlobalUserStore.INSTANCE.saveAccessToken(token);
        Host.print("getAuthorization with a token: " + XDGCommonUE.getAuthorization(w[1], w[2], ts));
    }

    /**
     * XDGCommonUE.getXDConfigJsonStr, then updateConfigFileName with the file given and
     * getXDConfigJsonStr again; jsonToMap and mapToJson on each. -Dargs='XDConfig-cn.json'
     */
    public static void ueConfig(String args) {
        GameActivity activity = ueStart();
        printConfig(activity);
        XDGCommonUE.updateConfigFileName(args.trim().isEmpty() ? "XDConfig-cn.json" : args.trim());
        printConfig(activity);
    }

    /**
     * XDGCommonUE.onCreate and onResume on the game's view, for each orientation given.
     * -Dargs='port land'
     */
    public static void ueScreenSize(String args) {
        for (String orientation : words(args.trim().isEmpty() ? "port land" : args.trim(), 0)) {
            RuntimeEnvironment.setQualifiers("+" + orientation);
            GameActivity activity = Host.activity(GameActivity.class);
            View view = activity.findViewById(android.R.id.content);
            XDGCommonUE.onCreate(activity);
            String before = view.getLayoutParams().width + "x" + view.getLayoutParams().height;
            XDGCommonUE.onResume(view, activity);
            Host.print(orientation + " " + activity.getResources().getDisplayMetrics().widthPixels + "x"
                    + activity.getResources().getDisplayMetrics().heightPixels + ": view " + before + " -> "
                    + view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        }
    }

    // ---- Unity: the XDGBridgeCommon service ----

    /**
     * The initSDK command with the JSON given; a word noAgreementUI first is the game's
     * CommonImpl.disableAgreementUI(). -Dargs='{"lang":2,"channel":"example","packageType":"GooglePlay"}'
     */
    public static void unityInitSDK(String args) {
        String input = args.trim();
        if (input.startsWith("noAgreementUI")) {
            CommonImpl.disableAgreementUI();
            input = input.substring("noAgreementUI".length()).trim();
        }
        standIn();
        Activity activity = Host.activity(Activity.class);
        registerServices(activity);
        sendAndAccept(activity, false, "initSDK", "{\"initSDK\":" + (input.isEmpty() ? UNITY_INIT : input) + "}", "init");
        Host.print("initialized: " + CommonImpl.isInitialized() + "; package type " + CommonImpl.getPackageType());
    }

    /**
     * XDGBridgeCommon commands "METHOD ARGS_JSON ; ..." after init; a first word ue plays the Unreal
     * game on the same bridge (GameActivity, Bridge.callHandler, results through nativeOnResult).
     * -Dargs='setLanguage {"langType":5} ; storeReview {} ; customerId {"customerId":"c-1"}'
     */
    public static void unityCommands(String args) {
        boolean ue = args.trim().startsWith("ue ");
        String input = ue ? args.trim().substring(3) : args;
        if (input.trim().isEmpty()) {
            input = "setLanguage {\"langType\":5} ; trackEvent {\"eventName\":\"level_up\",\"properties\":\"{\\\"level\\\":3}\"} ; "
                    + "trackRole {\"trackRole\":{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":10}} ; "
                    + "customerId {\"customerId\":\"c-1\"} ; storeReview {}";
        }
        unityStart(ue);
        int logs = ShadowLog.getLogs().size();
        int id = 0;
        for (String part : input.split(" ; ")) {
            String[] w = words(part.trim(), 2);
            pass();
            send(ue, w[0], w[1] == null ? "{}" : w[1], "c" + (++id));
            Host.waitFor(() -> true, 100);
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : items.subList(logs, items.size())) {
            if (item.tag.equals("TapTapEvent") || item.type >= android.util.Log.WARN) Host.print("log " + item.tag + ": " + item.msg);
        }
        Host.print("opened: " + started() + "; language " + XDGCommonUE.getLanguage());
    }

    /**
     * The openWebPage command on the test page, whose script makes the calls given; a first word
     * preload sends the preload command instead. -Dargs='gameMessage {"level":3} ; closePage {}'
     */
    public static void unityOpenWebPage(String args) {
        boolean preload = args.trim().startsWith("preload");
        String calls = preload ? args.trim().substring("preload".length()).trim() : args.trim();
        if (calls.isEmpty() && !preload) calls = "gameMessage {\"level\":3} ; closePage {}";
        Activity activity = unityStart(false);
        pass();
        ShadowRecordingWebView.loaded.clear();
        String url = JSONObject.quote(pageUrl(calls));
        if (preload) {
            send(false, "preload", "{\"preload\":" + url + "}", "p");
            printPreloaded();
        } else {
            send(false, "openWebPage", "{\"openWebPage\":" + url + "}", "web");
            playPage(activity, calls, "bridge");
        }
    }

    /** The CommonImpl statics that the Unity game calls; setGameActivity with the deep link given. */
    public static void unityStatics(String args) {
        Activity activity = unityStart(false);
        String link = args.trim().isEmpty() ? "example-game://open/reward?id=7" : args.trim();
        Host.print("buildRequestUrlString(url, 1700000000 s): timestamp "
                + query(CommonImpl.buildRequestUrlString(gatewayUrl(), 1700000000L), "timestamp"));
        Host.print("getPackageType " + CommonImpl.getPackageType() + "; isCN " + CommonImpl.isCN() + "; isInitialized " + CommonImpl.isInitialized());
        Host.print("getTapSDKConfig " + CommonImpl.getTapSDKConfig());
        CommonImpl.setTargetCountryOrRegion("JP");
        Host.print("setTargetCountryOrRegion JP: countryCode " + query(CommonImpl.buildRequestUrlString(gatewayUrl(), 1), "countryCode"));
        activity.setIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        CommonImpl.setGameActivity(activity);
        Host.waitFor(() -> logServerGot("sdkcommon_handle_url"), 5_000);
        Host.print("setGameActivity: log service got sdkcommon_handle_url: " + logServerGot("sdkcommon_handle_url"));
        CommonImpl.disableAgreementUI();
        Host.print("disableAgreementUI done");
    }

    // ---- Java -> engine ----

    /**
     * The page calls the function interceptor {"functionName":NAME,...}; the program hands it to
     * the engine function the game registered, and the game's answer returns to the page. "[ue]
     * FUNCTION_NAME": the Unity game registers an EngineFunction, the Unreal game a function pointer
     * and answers through invokeEngineCallback. -Dargs='ue getRoleInfo'
     */
    public static void engineFunction(String args) {
        boolean ue = args.trim().startsWith("ue");
        String name = ue ? args.trim().substring(2).trim() : args.trim();
        Activity activity = ue ? ueStart() : unityStart(false);
        registerEngine(ue);
        pass();
        if (ue) XDGCommonUE.openWebPage(activity, pageUrl(""), 9);
        else send(false, "openWebPage", "{\"openWebPage\":" + JSONObject.quote(pageUrl("")) + "}", "web");
        Host.waitFor(() -> WebPage.find(activity) != null, 5_000);
        WebView webView = WebPage.find(activity);
        WebPage.loaded(webView);
        String data = "{\"functionName\":\"" + (name.isEmpty() ? "getRoleInfo" : name) + "\",\"data\":{\"roleId\":\"r1\"}}";
        Host.print("page calls interceptor " + data + " -> " + callEngine(webView, data, "JS_CB_1", ue));
    }

    /** The game's engine function: it answers the page with what it was asked. */
    public static void registerEngine(boolean ue) {
        if (ue) {
            BridgeExtension.registerUEEngineFunction(0x1234L);
        } else {
            BridgeExtension.registerEngineFunction((functionName, data, onceTime, callback) -> {
                Host.result("engineFunction", functionName, data, onceTime);
                if (callback != null) callback.onResult(engineAnswer(functionName, data));
            });
        }
    }

    public static String engineAnswer(String functionName, String data) {
        try {
            return new JSONObject().put("from", "game").put("function", functionName).put("asked", new JSONObject(data)).toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }

    /**
     * The page's interceptor call; the Unreal game answers the callUEFunction it got through
     * invokeEngineCallback. The page's answer, or null.
     */
    public static JsonObject callEngine(WebView webView, String data, String callbackId, boolean ue) {
        JsonObject answer = WebPage.call(webView, "interceptor", data, callbackId, ue ? 0 : 3_000);
        String call = Host.last("callUEFunction");
        if (!ue || call == null) return answer;
        // "callUEFunction: POINTER FUNCTION_NAME DATA CALLBACK_ID"
        String[] parts = call.split(" ", 4);
        int last = parts[3].lastIndexOf(' ');
        BridgeExtension.invokeEngineCallback(parts[3].substring(last + 1), engineAnswer(parts[2], parts[3].substring(0, last)));
        return pageAnswer(webView, callbackId);
    }

    public static JsonObject pageAnswer(WebView webView, String callbackId) {
        JsonObject[] answer = new JsonObject[1];
        Host.waitFor(() -> {
            JsonObject m = WebPage.lastMessage(webView);
            if (m != null && m.has("responseId") && m.get("responseId").getAsString().equals(callbackId)) answer[0] = m;
            return answer[0] != null;
        }, 3_000);
        return answer[0];
    }

    // ---- the game's part ----

    /** Every host at the stand-in server; a player whose address gets the plain agreement. */
    public static StandInServer standIn() {
        StandInServer server = CommonJobs.pointHostsAtStandIn();
        CommonRoutes.loopbackCountryCode = "DF";
        return server;
    }

    /** The Unreal game's GameActivity, the SDK initialized through XDGCommonUE once. */
    public static GameActivity ueStart() {
        standIn();
        GameActivity activity = Host.activity(GameActivity.class);
        if (!XDGCommonUE.isInitialized()) ueInit(activity, "example", "GooglePlay", 2, "beta", "{\"level\":3}", 1);
        return activity;
    }

    /** XDGCommonUE.initSDK; the player accepts the agreement if it shows. The native's result. */
    public static String ueInit(Activity activity, String channel, String packageType, int lang, String gamePhase,
                                String properties, int callbackId) {
        XDGCommonUE.initSDK(activity, channel, packageType, lang, gamePhase, map(properties), callbackId);
        Host.waitFor(() -> result("onInitSDKCompleted", callbackId) != null
                || CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG) != null, 10_000);
        acceptAgreement(activity);
        return waitForResult("onInitSDKCompleted", callbackId);
    }

    /** The Unity game's Activity (a GameActivity for ue) with the bridge services, the SDK initialized once. */
    public static Activity unityStart(boolean ue) {
        standIn();
        Activity activity = ue ? Host.activity(GameActivity.class) : Host.activity(Activity.class);
        registerServices(activity);
        if (!CommonImpl.isInitialized()) sendAndAccept(activity, ue, "initSDK", "{\"initSDK\":" + UNITY_INIT + "}", "init");
        return activity;
    }

    /** The bridge services, registered as the Unity plug-in does. */
    public static void registerServices(Activity activity) {
        Bridge bridge = Bridge.getInstance();
        bridge.init(activity);
        bridge.register(BridgeCommon.class, new BridgeCommonImpl());
        bridge.register(com.xd.sdk.payment.bridge.BridgePayment.class, new com.xd.sdk.payment.bridge.BridgePaymentImpl());
        bridge.register(com.xd.sdk.push.bridge.BridgePush.class, new com.xd.sdk.push.bridge.BridgePushImpl());
        bridge.register(com.xd.sharing.mix.unitybridge.XDGSharingService.class, new com.xd.sharing.mix.unitybridge.XDGSharingServiceImpl());
        bridge.register(com.xd.share.cn.unityBridge.XDShareService.class, new com.xd.share.cn.unityBridge.XDShareServiceImpl());
        bridge.register(com.taptap.sdk.license.internal.enginebridge.BridgeLicenseService.class,
                new com.taptap.sdk.license.internal.enginebridge.BridgeLicenseServiceImpl());
        Host.print("bridge services: XDGBridgeCommon, XDGBridgePayment, XDGBridgePush, XDGSharing, XDShare, TapLicenseService");
    }

    /**
     * One XDGBridgeCommon command: Unity's registerHandler (results as "bridge"), or the Unreal
     * game's callHandler (results through nativeOnResult).
     */
    public static void send(boolean ue, String method, String args, String callbackId) {
        String json;
        try {
            json = new JSONObject().put("service", "XDGBridgeCommon").put("method", method).put("args", args)
                    .put("callback", true).put("callbackId", callbackId).put("onceTime", true).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Host.print("send " + json);
        if (ue) {
            Bridge.getInstance().callHandler(json);
        } else {
            Bridge.getInstance().registerHandler(json, result -> Host.result("bridge", result));
        }
    }

    static String sendAndAccept(Activity activity, boolean ue, String method, String args, String callbackId) {
        String name = ue ? "nativeOnResult" : "bridge";
        send(ue, method, args, callbackId);
        Host.waitFor(() -> bridgeResult(name, callbackId) != null || CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG) != null, 10_000);
        acceptAgreement(activity);
        Host.waitFor(() -> bridgeResult(name, callbackId) != null, 10_000);
        return bridgeResult(name, callbackId);
    }

    /** The last bridge result for the callback id, or null. */
    public static String bridgeResult(String name, String callbackId) {
        String last = Host.last(name);
        return last != null && last.contains("\"callbackId\":\"" + callbackId + "\"") ? last : null;
    }

    /** The SDK's agreement dialog, or null. */
    public static DialogFragment agreement(Activity activity) {
        return CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG);
    }

    /** The player ticks every option of the agreement, if it shows, and accepts it. */
    public static void acceptAgreement(Activity activity) {
        DialogFragment agreement = agreement(activity);
        if (agreement == null) return;
        Host.print("agreement dialog: " + CommonJobs.texts(agreement.getView()));
        CommonJobs.tickAllOptions(agreement.getView());
        CommonJobs.click(agreement.getView(), "Accept");
    }

    /** Opens nothing itself: waits for the page the game opened and plays its script's calls. */
    static void playPage(Activity activity, String calls, String resultName) {
        Host.waitFor(() -> WebPage.find(activity) != null || Host.last(resultName) != null, 5_000);
        WebView webView = WebPage.find(activity);
        if (webView == null) {
            Host.print("no page opened");
            return;
        }
        Host.print("page loaded " + shadowOf(webView).getLastLoadedUrl());
        WebPage.loaded(webView);
        int id = 0;
        for (String[] call : WebPage.parseCalls(calls)) {
            JsonObject answer = WebPage.call(webView, call[0], call[1], "JS_CB_" + (++id), 500);
            Host.print("page calls " + call[0] + " " + call[1] + (answer == null ? "" : " -> " + answer.get("responseData")));
        }
        Host.waitFor(() -> WebPage.find(activity) == null, 1_000);
        Host.print("page still open: " + (WebPage.find(activity) != null));
    }

    static void printPreloaded() {
        Host.waitFor(() -> !ShadowRecordingWebView.loaded.isEmpty(), 2_000);
        if (ShadowRecordingWebView.loaded.isEmpty()) {
            Host.print("no page preloaded");
            return;
        }
        WebView webView = ShadowRecordingWebView.loaded.get(0);
        ShadowRecordingWebView shadow = Shadow.extract(webView);
        Host.print("preloaded out of sight: " + shadow.getLastLoadedUrl() + "; attached " + webView.isAttachedToWindow());
    }

    static void printConfig(Activity activity) {
        String json = XDGCommonUE.getXDConfigJsonStr(activity);
        Map<?, ?> config = XDGCommonUE.jsonToMap(json);
        Host.print("getXDConfigJsonStr: " + json.length() + " chars, clientId " + config.get("clientId")
                + ", regionType " + config.get("regionType") + "; mapToJson(tapSdkConfig) "
                + XDGCommonUE.mapToJson((Map<?, ?>) config.get("tapSdkConfig")));
    }

    /** The test page's URL on the stand-in server, with its script's calls. */
    public static String pageUrl(String calls) {
        return WebPage.url(Host.server(), "127.0.0.1", "", WebPage.parseCalls(calls));
    }

    /** A gateway API URL, as the game's own requests name it. */
    public static String gatewayUrl() {
        return "https://gamesdk-os-prod-gateway.studio-global.example/api/v1/role?server=s1";
    }

    public static String query(String url, String name) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? null : parsed.queryParameter(name);
    }

    /** The Activity the game's last call opened, or null. */
    public static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getData() + " in " + intent.getPackage();
    }

    /** Whether the log service (ALI_CLOUD) got an event holding the text. */
    public static boolean logServerGot(String text) {
        for (StandInServer.Request request : Host.server().requests()) {
            if (request.path.equals("/logstores/sdk6-prod/track") && request.body != null && request.body.contains(text)) return true;
        }
        return false;
    }

    /** Moves the clock past the SDK's 500 ms guard between two user actions. */
    public static void pass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(String json) {
        return json == null ? null : (Map<String, Object>) XDGCommonUE.jsonToMap(json);
    }

    public static String result(String name, int callbackId) {
        String last = Host.last(name);
        return last != null && last.endsWith(" " + callbackId) ? last : null;
    }

    public static String waitForResult(String name, int callbackId) {
        Host.waitFor(() -> result(name, callbackId) != null, 10_000);
        return result(name, callbackId);
    }

    /** The first n-1 words and the rest (n 0: all words); "-" is an empty word, a missing one null. */
    static String[] words(String text, int n) {
        String[] split = text.trim().split("\\s+", n);
        String[] out = new String[Math.max(n, split.length)];
        for (int i = 0; i < split.length; i++) out[i] = split[i].equals("-") ? "" : split[i];
        return out;
    }
}
