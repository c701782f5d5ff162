package com.xd.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.taptap.sdk.kit.internal.http.TapNetApi;
import com.taptap.sdk.license.R;
import com.taptap.sdk.moment.TapMomentInternal;
import com.taptap.sdk.update.TapTapUpdate;
import com.xd.XDGTapSDKWrapperUE_CN;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.enginebridge.IBridgeService;
import com.xd.standin.MomentRoutes;
import com.xd.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The TapTap area's jobs, through the Unreal bridge XDGTapSDKWrapperUE_CN (results through
 * XDGTapSDKWrapperUE's natives) and the Unity bridge's license service. The Unreal game first
 * starts the SDK with XDGCommonUE.initSDK, whose init hands TapTap the config's values. The word
 * "global" in args loads the global config (XDConfig.json) instead of the CN one; "client" installs
 * the stand-in TapTap client (not licensed, no DLC).
 */
public final class TapTapJobs {

    /** The moment hosts of MomentHostUtils (CN, global, and their rnd hosts). */
    private static final String[] MOMENT_HOSTS = {"https://moment.example", "https://moment-global.example",
            "https://moment-rnd.example", "https://moment-global-rnd.example"};

    private TapTapJobs() {
    }

    /** The game's activity, the SDK initialised in the CN region. */
    public static Activity start(boolean client) {
        return start(client, "");
    }

    /**
     * The game's activity, the SDK initialised through XDGCommonUE.initSDK with the config of the
     * region ("global" in args: XDConfig.json, else XDConfig-cn.json), the player accepting the
     * agreement; every host, the moment host too, at the stand-in server.
     */
    public static Activity start(boolean client, String args) {
        if (System.getProperty("job") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        if (client) StandInTapTapClient.install();
        StandInServer server = CommonUEJobs.standIn();
        for (String host : MOMENT_HOSTS) TapNetApi.addReplacedHostPair(host, server.baseUrl());
        EnvHelper.updateConfigFileName(words(args).contains("global") ? "XDConfig.json" : "XDConfig-cn.json");
        Activity activity = Host.activity(GameActivity.class);
        // The SDK starts once a process: each job (or test) starts it as a new process of the game.
        PushJobs.newProcess();
        Host.print("init: " + CommonUEJobs.ueInit(activity, "example", "TapTap", 2, null, null, 90));
        return activity;
    }

    /** The words of args. */
    static List<String> words(String args) {
        return args.trim().isEmpty() ? new ArrayList<>() : Arrays.asList(args.trim().split("\\s+"));
    }

    /** The words of args that are not one of the flags given. */
    static List<String> values(String args, String... flags) {
        List<String> values = new ArrayList<>(words(args));
        values.removeAll(Arrays.asList(flags));
        return values;
    }

    /**
     * Lets the main thread and the SDK's background work run for about ms, answering the client
     * activities the game starts. Counted in steps: System.currentTimeMillis() is Robolectric's
     * paused clock inside the sandbox.
     */
    public static void settle(Activity activity, long ms) {
        for (long waited = 0; waited < ms; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (activity != null && StandInTapTapClient.answer(activity)) Host.print("the TapTap client answered");
        }
    }

    /**
     * "force" checks forcibly; "client" installs the stand-in client; "global" the global config.
     * Prints the dialog shown.
     */
    public static void checkLicense(String args) {
        Activity activity = start(words(args).contains("client"), args);
        XDGTapSDKWrapperUE_CN.registerLicenseCallback(1);
        XDGTapSDKWrapperUE_CN.checkLicense(activity, args.contains("force"));
        settle(activity, 1500);
        Host.print("license dialog: " + licenseDialog());
        Host.print("onLicenseSuccess: " + Host.last("onLicenseSuccess"));
    }

    /** Registers the license callback under the id in args ("ID [global]") and runs a check with the client. */
    public static void registerLicenseCallback(String args) {
        Activity activity = start(true, args);
        XDGTapSDKWrapperUE_CN.registerLicenseCallback(id(args, 1));
        XDGTapSDKWrapperUE_CN.checkLicense(activity, true);
        settle(activity, 1500);
        Host.print("license dialog: " + licenseDialog());
        Host.print("onLicenseSuccess: " + Host.last("onLicenseSuccess"));
    }

    /** Registers the DLC callback under the id in args ("ID [global]"), then queries one SKU through it. */
    public static void registerDLCCallback(String args) {
        Activity activity = start(true, args);
        XDGTapSDKWrapperUE_CN.registerDLCCallback(id(args, 2));
        XDGTapSDKWrapperUE_CN.queryDLC(activity, "[\"sku.registered\"]");
        Host.print("result: " + waitFor(activity, "onDLCQueryResult"));
    }

    /** Queries the SKUs of the JSON array in args, e.g. ["sku1","sku2"]. */
    public static void queryDLC(String args) {
        Activity activity = start(!args.contains("noclient"));
        XDGTapSDKWrapperUE_CN.registerDLCCallback(2);
        XDGTapSDKWrapperUE_CN.queryDLC(activity, args.replace("noclient", ""));
        Host.print("result: " + waitFor(activity, "onDLCQueryResult"));
        Host.print("license dialog: " + licenseDialog());
    }

    /** Buys the SKU in args. */
    public static void purchaseDLC(String args) {
        Activity activity = start(true);
        XDGTapSDKWrapperUE_CN.registerDLCCallback(3);
        XDGTapSDKWrapperUE_CN.purchaseDLC(activity, args);
        Host.print("result: " + waitFor(activity, "onDLCPurchaseResult"));
    }

    /** Sets the moment callback under the id in args ("ID [global]") and opens the page. */
    public static void setMomentCallback(String args) {
        Activity activity = start(false, args);
        XDGTapSDKWrapperUE_CN.setMomentCallback(id(args, 4));
        XDGTapSDKWrapperUE_CN.momentOpen();
        Host.print("result: " + waitFor(activity, "onMomentCallback"));
    }

    /** Opens the moment page; "global" the global config. */
    public static void momentOpen(String args) {
        Activity activity = start(false, args);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentOpen();
        Host.print("result: " + waitFor(activity, "onMomentCallback"));
        Host.print("page: " + momentPage());
    }

    /** Opens the moment scene named in args. */
    public static void momentOpenScene(String args) {
        Activity activity = start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentOpenScene(args);
        Host.print("result: " + waitFor(activity, "onMomentCallback"));
        Host.print("page: " + momentPage());
    }

    /**
     * Publishes the JSON in args, e.g. {"content":"hi","imagePaths":["a.png"],"videoPaths":["v.mp4"]},
     * and prints what the moment page is handed when it asks for the post.
     */
    public static void momentPublish(String args) {
        Activity activity = start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentPublish(args);
        Host.print("result: " + waitFor(activity, "onMomentCallback"));
        Host.print("page: " + momentPage());
        if (TapMomentInternal.INSTANCE.getPageView() != null) {
            TapMomentInternal.INSTANCE.getPageView().callHandler("getPublishData", "",
                    data -> Host.print("page's publish data: " + data));
        }
    }

    /**
     * Players leave reminders on the moments of the games named in args, "CLIENT_ID=COUNT ..."
     * (TapTap client ids; the configs' is example-tap-client-id), on the stand-in moment host; then
     * the game fetches its unread count. "global" the global config. -Dargs='example-tap-client-id=3'
     */
    public static void momentFetchNotification(String args) {
        for (String reminder : values(args, "global")) {
            String[] pair = reminder.split("=", 2);
            MomentRoutes.remind(pair[0], pair.length > 1 ? Integer.parseInt(pair[1]) : 1);
        }
        Activity activity = start(false, args);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentFetchNotification();
        Host.print("result: " + waitFor(activity, "onMomentCallback", 20000));
        Host.print("moment host got " + Host.server().lastRequest("/feed/v1/reminder-with-user"));
    }

    /** Opens the moment page, then closes it; "global" the global config. */
    public static void momentClose(String args) {
        Activity activity = start(false, args);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentOpen();
        settle(activity, 300);
        XDGTapSDKWrapperUE_CN.momentClose();
        settle(activity, 300);
        Host.print("results: " + Host.results);
    }

    /** args "title|content"; answers the question with "confirm" or "cancel" (the third part). */
    public static void momentCloseWithTitle(String args) {
        String[] parts = (args.isEmpty() ? "Leave?|The post is not saved.|confirm" : args).split("\\|");
        Activity activity = start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentOpen();
        settle(activity, 300);
        XDGTapSDKWrapperUE_CN.momentCloseWithTitle(parts[0], parts.length > 1 ? parts[1] : "");
        settle(activity, 300);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        Host.print("asked: " + (ask == null ? null : shadowOf(ask).getTitle() + " / " + shadowOf(ask).getMessage()));
        if (ask != null) {
            boolean confirm = parts.length < 3 || parts[2].equals("confirm");
            ask.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        settle(activity, 300);
        Host.print("results: " + Host.results);
    }

    /**
     * "APP_ID [global] [client|globalclient]": the app id ("-" none); "client" / "globalclient"
     * installs a TapTap client (CN / global) that takes its links; a browser takes the web pages.
     */
    public static void openReview(String args) {
        String appId = appId(values(args, "global", "client", "globalclient"), 0);
        Activity activity = start(false, args);
        linkApps(args);
        XDGTapSDKWrapperUE_CN.openReview(activity, appId);
        settle(activity, 300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Host.print("opened: " + (started == null ? null : started.getData()));
    }

    /**
     * "[global] [LATEST_VERSION]": TapTap holds that version of the game (none: no version), then the
     * game checks for a forced update. -Dargs='1.2.0'
     */
    public static void checkForceUpdate(String args) {
        List<String> latest = values(args, "global");
        TapTapUpdate.setLatestVersion(latest.isEmpty() ? null : latest.get(0));
        Activity activity = start(false, args);
        XDGTapSDKWrapperUE_CN.checkForceUpdate();
        settle(activity, 200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Host.print("update dialog: " + (dialog == null || !dialog.isShowing() ? null
                : shadowOf(dialog).getMessage() + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]"));
    }

    /**
     * "APP_ID CALLBACK_ID [global] [client|globalclient] [update]": asks to update the game with
     * the app id ("-" none) under the callback id; the player cancels (or "update" accepts). A
     * browser and the clients named take the links as in openReview. -Dargs='123 5 update'
     */
    public static void updateGame(String args) {
        List<String> values = values(args, "global", "client", "globalclient", "update");
        Activity activity = start(false, args);
        linkApps(args);
        XDGTapSDKWrapperUE_CN.updateGame(activity, appId(values, 0), values.size() > 1 ? Integer.parseInt(values.get(1)) : 5);
        settle(activity, 300);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        Host.print("asked: " + (ask == null ? null : shadowOf(ask).getMessage()));
        if (ask != null) {
            ask.getButton(words(args).contains("update") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        waitFor(activity, "onUpdateGameCallback", 1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Host.print("opened: " + (started == null ? null : started.getData()));
    }

    /** The app id at index i of values: "-" or a missing one is empty. */
    private static String appId(List<String> values, int i) {
        return values.size() <= i || values.get(i).equals("-") ? "" : values.get(i);
    }

    /** The callback id first in args (before "global"), or the default. */
    private static int id(String args, int byDefault) {
        List<String> values = values(args, "global");
        return values.isEmpty() ? byDefault : Integer.parseInt(values.get(0));
    }

    /**
     * Android's apps for TapTap's links: only what resolves starts; a browser takes TapTap's web
     * pages, "client" in args the CN client's links, "globalclient" the global client's.
     */
    private static void linkApps(String args) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String page : new String[]{"https://tap.cn", "https://tap.io", "https://www.taptap.com"}) resolvable(page, "browser");
        if (words(args).contains("client")) resolvable("taptap://taptap.com", StandInTapTapClient.PACKAGE);
        if (words(args).contains("globalclient")) resolvable("tapglobal://taptap.tw", "com.taptap.global");
    }

    /**
     * The Unity path: registers the license handler BridgeLicenseServiceImpl with the bridge, as the
     * Unity plugin does, and its two callbacks, then sends the method in args (checkLicense,
     * checkLicenseForcibly, queryDLC, purchaseDLC). Prints every bridge answer.
     */
    @SuppressWarnings("unchecked")
    public static void licenseBridge(String args) throws Exception {
        Activity activity = start(true);
        Bridge bridge = Bridge.getInstance();
        bridge.init(activity);
        Class<? extends IBridgeService> service = (Class<? extends IBridgeService>)
                Class.forName("com.taptap.sdk.license.internal.enginebridge.BridgeLicenseService");
        bridge.register(service, (IBridgeService) Class.forName(
                "com.taptap.sdk.license.internal.enginebridge.BridgeLicenseServiceImpl").getDeclaredConstructor().newInstance());
        bridge.registerHandler(command("registerDLCCallback", "{}", "dlc"), r -> Host.result("bridge", r));
        bridge.registerHandler(command("registerLicenseCallback", "{}", "license"), r -> Host.result("bridge", r));
        String method = args.isEmpty() ? "queryDLC" : args;
        String methodArgs = method.equals("queryDLC") ? "{\"skuIds\":[\"sku1\",\"sku2\"]}"
                : method.equals("purchaseDLC") ? "{\"skuId\":\"sku1\"}" : "{}";
        bridge.registerHandler(command(method, methodArgs, "call"), r -> Host.result("bridge", r));
        settle(activity, 1500);
        Host.print("license dialog: " + licenseDialog());
    }

    private static String command(String method, String args, String id) {
        return "{\"service\":\"TapLicenseService\",\"method\":\"" + method + "\",\"args\":" + org.json.JSONObject.quote(args)
                + ",\"callback\":true,\"callbackId\":\"" + id + "\",\"onceTime\":false}";
    }

    /** Makes VIEW intents for uri's scheme and host resolve to an activity of pkg. */
    public static void resolvable(String uri, String pkg) {
        Uri parsed = Uri.parse(uri);
        ComponentName component = new ComponentName(pkg, pkg + ".ViewActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(parsed.getScheme());
        filter.addDataAuthority(parsed.getHost(), null);
        try {
            pm.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String waitFor(Activity activity, String result) {
        return waitFor(activity, result, 3000);
    }

    private static String waitFor(Activity activity, String result, long ms) {
        for (long waited = 0; Host.last(result) == null && waited < ms; waited += 100) settle(activity, 100);
        return Host.last(result);
    }

    /** The license dialog on screen: its kind, message and button. */
    public static String licenseDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        View root = dialog.getWindow().getDecorView();
        if (root.findViewById(R.id.dialog_root) == null) return "not a license dialog";
        if (root.findViewById(R.id.dialog_loading_container).getVisibility() == View.VISIBLE) {
            return "checking: " + text(root, R.id.dialog_check_license_tv);
        }
        if (root.findViewById(R.id.dialog_choose_container).getVisibility() == View.VISIBLE) {
            return "choose: " + text(root, R.id.dialog_choose_cn_tv) + " / " + text(root, R.id.dialog_choose_global_tv);
        }
        return text(root, R.id.dialog_install_message) + " [" + text(root, R.id.dialog_install_button) + "]";
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static String momentPage() {
        return TapMomentInternal.INSTANCE.getPageView() == null ? null
                : shadowOf(TapMomentInternal.INSTANCE.getPageView()).getLastLoadedUrl();
    }
}
