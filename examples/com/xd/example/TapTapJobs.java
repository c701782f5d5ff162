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

import com.taptap.sdk.license.R;
import com.taptap.sdk.moment.TapMomentInternal;
import com.xd.XDGTapSDKWrapperUE_CN;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.enginebridge.IBridgeService;
import com.xd.sdk.taptap.wrapper.TapSDKWrapper;
import com.xd.sdk.taptap.wrapper.model.Config;
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The TapTap area's jobs, through the Unreal bridge XDGTapSDKWrapperUE_CN (results through
 * XDGTapSDKWrapperUE's natives) and the Unity bridge's license service. The TapTap SDK is
 * initialised first with TapSDKWrapper.init, the call the SDK's own init makes. "client" in args
 * installs the stand-in TapTap client (not licensed, no DLC).
 */
public final class TapTapJobs {

    private TapTapJobs() {
    }

    /** The game's activity with the TapTap SDK initialised for the CN region. */
    public static Activity start(boolean client) {
        if (System.getProperty("job") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        if (client) StandInTapTapClient.install();
        Activity activity = Host.activity(Activity.class);
        // The CN wrapper: the game's config is the CN one, whatever an earlier run left loaded.
        com.xd.sdk.core.utils.EnvHelper.updateConfigFileName("XDConfig-cn.json");
        com.xd.sdk.common.utils.XDConfigManager.getInstance().init(activity,
                new com.xd.sdk.common.data.model.InitParams.Builder().build(), () -> { });
        TapSDKWrapper.INSTANCE.init(activity, new Config("xd-client", "tap-client", "tap-token", "", true, true,
                "1.0.0", "default", null, false, true, false, true, LanguageWrapper.AUTO, "", 0L, ""));
        return activity;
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

    /** "force" checks forcibly; "client" installs the stand-in client. Prints the dialog shown. */
    public static void checkLicense(String args) {
        Activity activity = start(args.contains("client"));
        XDGTapSDKWrapperUE_CN.registerLicenseCallback(1);
        XDGTapSDKWrapperUE_CN.checkLicense(activity, args.contains("force"));
        settle(activity, 1500);
        Host.print("license dialog: " + licenseDialog());
        Host.print("onLicenseSuccess: " + Host.last("onLicenseSuccess"));
    }

    /** Registers the license callback under the id in args and runs a check with the client. */
    public static void registerLicenseCallback(String args) {
        Activity activity = start(true);
        XDGTapSDKWrapperUE_CN.registerLicenseCallback(Integer.parseInt(args.isEmpty() ? "1" : args));
        XDGTapSDKWrapperUE_CN.checkLicense(activity, true);
        settle(activity, 1500);
        Host.print("license dialog: " + licenseDialog());
        Host.print("onLicenseSuccess: " + Host.last("onLicenseSuccess"));
    }

    /** Registers the DLC callback under the id in args, then queries one SKU through it. */
    public static void registerDLCCallback(String args) {
        Activity activity = start(true);
        XDGTapSDKWrapperUE_CN.registerDLCCallback(Integer.parseInt(args.isEmpty() ? "2" : args));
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

    public static void setMomentCallback(String args) {
        Activity activity = start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(Integer.parseInt(args.isEmpty() ? "4" : args));
        XDGTapSDKWrapperUE_CN.momentOpen();
        Host.print("result: " + waitFor(activity, "onMomentCallback"));
    }

    public static void momentOpen(String args) {
        Activity activity = start(false);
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

    public static void momentFetchNotification(String args) {
        Activity activity = start(false);
        XDGTapSDKWrapperUE_CN.setMomentCallback(4);
        XDGTapSDKWrapperUE_CN.momentFetchNotification();
        Host.print("result: " + waitFor(activity, "onMomentCallback", 20000));
    }

    public static void momentClose(String args) {
        Activity activity = start(false);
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

    /** args: the app id, and "client" to install a TapTap client that takes the deep link. */
    public static void openReview(String args) {
        String appId = args.replace("client", "").replace(",", "").trim();
        Activity activity = start(false);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        resolvable("https://tap.cn", "browser");
        if (args.contains("client")) resolvable("taptap://taptap.com", StandInTapTapClient.PACKAGE);
        XDGTapSDKWrapperUE_CN.openReview(activity, appId);
        settle(activity, 300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Host.print("opened: " + (started == null ? null : started.getData()));
    }

    public static void checkForceUpdate(String args) {
        start(false);
        XDGTapSDKWrapperUE_CN.checkForceUpdate();
        settle(null, 200);
        Host.print("update dialog: " + ShadowDialog.getLatestDialog());
    }

    /** Asks to update; the player cancels (or "update" in args to accept). */
    public static void updateGame(String args) {
        Activity activity = start(false);
        XDGTapSDKWrapperUE_CN.updateGame(activity, "123", 5);
        settle(activity, 300);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        Host.print("asked: " + (ask == null ? null : shadowOf(ask).getMessage()));
        if (ask != null) {
            ask.getButton(args.contains("update") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        waitFor(activity, "onUpdateGameCallback", 1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Host.print("opened: " + (started == null ? null : started.getData()));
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
