package com.xd.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.noonesdk.StandInAliyunPush;
import com.google.firebase.messaging.StandInFcm;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.push.XDGPush;
import com.xd.sdk.push.bridge.BridgePush;
import com.xd.sdk.push.bridge.BridgePushImpl;
import com.xd.sdk.push.cn.delegate.AuxiliaryPushPopupActivity;
import com.xd.sdk.push.global.delegate.XDGFirebaseMessagingService;
import com.xd.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The push module (the manifest switch com.xd.sdk.push.loader is on): its start in SDK init, the
 * notification permission, the open callback and the push data that started the app. The Unity
 * service XDGBridgePush is registered with the bridge as the Unity plug-in does. The stand-ins of
 * Aliyun push (CN) and FCM (elsewhere) send the notifications; the example plays the player (who
 * opens them and answers the permission dialog) and Android (which starts what a notification
 * opens).
 */
public final class PushJobs {

    private PushJobs() {
    }

    /**
     * SDK init with push on; "cn" (the CN config: Aliyun push) or nothing (global: FCM). Prints the
     * device/set request that carries the push id. -Dargs='cn'
     */
    public static void initPush(String args) {
        start((" " + args + " ").contains(" cn "));
        StandInServer.Request request = pushIdRequest(Host.server().requests());
        Host.print("push id from " + (XDConfigManager.getInstance().isRegionTypeCN() ? "Aliyun push (device id "
                + PushServiceFactory.getCloudPushService().getDeviceId() + ")" : "FCM"));
        Host.print("server got " + (request == null ? "no device/set" : request.method + " " + request.path + " " + request.body));
    }

    /**
     * XDGPush.requestPermission, then the bridge command requestPermission; the player answers the
     * system dialog with the first word, "allow" or "deny". "granted" means the permission is
     * already granted; "below33" plays Android 12 (API 32), where there is no runtime permission.
     * -Dargs='deny'
     */
    public static void requestPermission(String args) {
        String answer = args.trim().isEmpty() ? "allow" : args.trim().split("\\s+")[0];
        Activity activity = Host.activity(Activity.class);
        Bridge bridge = registerBridge(activity);
        ShadowApplication app = shadowOf(activity.getApplication());
        int sdk = Build.VERSION.SDK_INT;
        if (answer.equals("granted")) app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        if (answer.equals("below33")) {
            // Android 12 with the game's notifications turned off by the player.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
            shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        }
        try {
            XDGPush.requestPermission(activity, (granted, error) -> Host.result("requestPermission", granted, error));
            answerDialog(activity, answer);
            bridge.registerHandler(command("requestPermission", "{}", "permission", true), r -> Host.result("bridge", r));
            answerDialog(activity, answer);
            Host.waitForResult("bridge", 2_000);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * CN SDK init, the bridge command setPushCallback, then an Aliyun push notification (args: its
     * title, default "Daily reward") that the player opens from the tray; a second word "fcm" uses
     * the global SDK and an FCM message that arrives while the game is in the foreground instead.
     * -Dargs='Daily reward'
     */
    public static void openNotification(String args) {
        boolean fcm = (" " + args + " ").contains(" fcm ");
        String title = args.replace("fcm", "").trim().isEmpty() ? "Daily reward" : args.replace("fcm", "").trim();
        Activity activity = start(!fcm);
        Bridge bridge = registerBridge(activity);
        bridge.registerHandler(command("setPushCallback", "{}", "push", false), r -> Host.result("bridge", r));
        Map<String, String> ext = new LinkedHashMap<>();
        ext.put("page", "rewards");
        if (fcm) {
            Intent message = StandInFcm.deliverToApp(activity, title, "Come and collect it", ext);
            Host.print("FCM hands the message to " + message.getComponent().getClassName());
            Robolectric.buildService(XDGFirebaseMessagingService.class, message).create().startCommand(0, 1);
        } else {
            int id = StandInAliyunPush.postNotification(activity, title, "Come and collect it", ext);
            Host.print("Aliyun push notification " + id + " in the tray: " + tray(activity, id));
            send(notification(activity, id).contentIntent);
        }
        Host.waitForResult("bridge", 2_000);
    }

    /**
     * The game started from a push: "auxiliary" (default; a CN vendor channel's notification
     * opens AuxiliaryPushPopupActivity, which starts the launcher) or "fcm" (FCM shows the message
     * in the tray; it starts the launcher with its bundle), then the notification's title (default
     * "Event started"). Prints what the game then reads. -Dargs='fcm'
     */
    public static void launchFromPush(String args) {
        Application app = RuntimeEnvironment.getApplication();
        startProcess(app);
        Map<String, String> ext = new LinkedHashMap<>();
        ext.put("page", "event");
        int id;
        String[] input = args.trim().split("\\s+", 2);
        String title = input.length > 1 ? input[1] : "Event started";
        if (input[0].equals("fcm")) {
            registerLauncher(app);
            id = StandInFcm.showInTray(app, title, "Join now", ext);
        } else {
            // An earlier run of the game registered the device and its vendor channels.
            initPush("cn");
            Host.print("vendor channels: " + PushServiceFactory.getAuxiliaryChannels());
            registerLauncher(app);
            id = StandInAliyunPush.postAuxiliaryNotification(app, AuxiliaryPushPopupActivity.class, title, "Join now", ext);
        }
        Host.print("notification " + id + " in the tray: " + tray(app, id));
        send(notification(app, id).contentIntent);
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened.getComponent().getClassName().equals(AuxiliaryPushPopupActivity.class.getName())) {
            Host.print("the notification opens " + opened.getComponent().getShortClassName());
            Robolectric.buildActivity(AuxiliaryPushPopupActivity.class, opened).create();
            opened = shadowOf(app).getNextStartedActivity();
        }
        Host.print("the launcher starts with " + opened.getExtras());
        Robolectric.buildActivity(Activity.class, opened).setup();
        Host.result("getLatestPushData", XDGPush.getLatestPushData());
        Host.result("bridge getLatestPushData", BridgePushImpl.getLatestPushData());
    }

    // region the game and Android

    /**
     * SDK init with every host at the stand-in server, the config of the region (cn:
     * XDConfig-cn.json) and the agreement accepted; waits for the push id to reach the server.
     * The SDK starts its modules once a process, so a later start (a test of the same run) starts it
     * again as a new process of the game would.
     */
    public static Activity start(boolean cn) {
        StandInServer server = CommonJobs.pointHostsAtStandIn();
        EnvHelper.updateConfigFileName(cn ? "XDConfig-cn.json" : "XDConfig.json");
        Activity activity = Host.activity(Activity.class);
        newProcess();
        int before = server.requests().size();
        XDGCommon.initSDK(activity, InitParams.newBuilder().setLanguage(2).setChannelName("example").build(),
                (success, message) -> Host.result("initSDK", success, message));
        Host.waitFor(() -> Host.last("initSDK") != null || CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG) != null, 10_000);
        DialogFragment agreement = CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG);
        if (agreement != null) {
            CommonJobs.tickAllOptions(agreement.getView());
            CommonJobs.click(agreement.getView(), "Accept");
        }
        Host.waitForResult("initSDK", 10_000);
        Host.waitFor(() -> {
            List<StandInServer.Request> requests = server.requests();
            return pushIdRequest(requests.subList(before, requests.size())) != null;
        }, 5_000);
        return activity;
    }

    /** The last device/set request that carries a push id (the agreement's carries none). */
    public static StandInServer.Request pushIdRequest(List<StandInServer.Request> requests) {
        StandInServer.Request found = null;
        for (StandInServer.Request r : requests) {
            if (r.path.equals("/api/config/v1/device/set") && r.body.contains("\"pushId\":\"")) found = r;
        }
        return found;
    }

    /**
     * Android starts the game's process: it creates the content providers that the manifest
     * declares before any activity (Robolectric creates them only when first asked for).
     */
    public static void startProcess(Context context) {
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                context.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the SDK's once-a-process init flag. */
    public static void newProcess() {
        try {
            Class<?> core = Class.forName("com.xd.sdk.common.XDCommonCore");
            Object instance = core.getMethod("sharedInstance").invoke(null);
            Field initialized = core.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.setBoolean(instance, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game's Unity plug-in: the bridge on the game's activity, with XDGBridgePush. */
    public static Bridge registerBridge(Activity activity) {
        Bridge bridge = Bridge.getInstance();
        bridge.init(activity);
        bridge.register(BridgePush.class, new BridgePushImpl());
        return bridge;
    }

    public static String command(String method, String args, String callbackId, boolean once) {
        return "{\"service\":\"XDGBridgePush\",\"method\":\"" + method + "\",\"args\":\"" + args.replace("\"", "\\\"")
                + "\",\"callback\":true,\"callbackId\":\"" + callbackId + "\",\"onceTime\":" + once + "}";
    }

    /** The game's merged manifest names its launcher activity (here the game's Activity). */
    public static void registerLauncher(Context context) {
        ComponentName launcher = new ComponentName(context, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /**
     * The player answers the system's permission dialog, if one was asked for: the grant state
     * follows the answer, and the result goes back to the asking activity.
     */
    public static void answerDialog(Activity activity, String answer) {
        Host.waitFor(() -> true, 0);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).getNextStartedActivityForResult().intent;
        if (request == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) return;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Host.print("permission dialog for " + String.join(",", names) + ": the player answers " + answer);
        boolean allow = answer.equals("allow");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) shadowOf(activity.getApplication()).grantPermissions(names);
        else shadowOf(activity.getApplication()).denyPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Host.waitFor(() -> true, 0);
    }

    public static android.app.Notification notification(Context context, int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    public static String tray(Context context, int id) {
        android.app.Notification n = notification(context, id);
        return n == null ? "nothing" : n.extras.getString("android.title") + " / " + n.extras.getString("android.text");
    }

    /** The player taps the notification. */
    public static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        Host.waitFor(() -> true, 0);
    }

    // endregion
}
