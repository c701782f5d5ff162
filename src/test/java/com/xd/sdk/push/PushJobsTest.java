/*
 * Checks the push jobs: the push id each region sends at init, the notification permission answer,
 * the callback for opened notifications, and the push data read from the launcher's intent.
 * Answers are recorded with Host.result under a name and read back with Host.last or
 * Host.waitForResult. Notifications come from StandInAliyunPush and StandInFcm and are opened by
 * sending their content intents. Before each test the results and the SDK's latest push data are
 * cleared, and after a CN test the global config is loaded again.
 */
package com.xd.sdk.push;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.noonesdk.StandInAliyunPush;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.StandInFcm;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.PushJobs;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.push.bridge.BridgePushImpl;
import com.xd.sdk.push.cn.delegate.AuxiliaryPushPopupActivity;
import com.xd.sdk.push.global.delegate.XDGFirebaseMessagingService;
import com.xd.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push jobs, one test a job (and a test for each region or answer that takes its own path),
 * through SDK init, XDGPush, the Unity service XDGBridgePush and the manifest's components; the
 * Aliyun push and FCM stand-ins send the notifications. The SDK starts once a run, so each test
 * that needs init starts it again as a new process of the game would (PushJobs.start).
 */
@RunWith(ExampleRunner.class)
public class PushJobsTest {

    /**
     * The test application; its shadow grants permissions and records the activities and services
     * started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        Host.results.clear();
        // The latest push data lives on the XDPushCore singleton, so a value left by an earlier
        // test would break the null check in onlyTheLauncherActivityIsRead.
        XDPushCore.sharedInstance().setLatestPushData(null);
    }

    @After
    public void globalConfig() {
        // Later tests of the run find the SDK initialized with the default (global) config.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            EnvHelper.updateConfigFileName("XDConfig.json");
            XDConfigManager.getInstance().init(Host.activity(Activity.class), InitParams.newBuilder().build(), () -> { });
        }
    }

    /**
     * The push id request's body holds the device under config, with pushType and pushId fields.
     */
    private static JsonObject pushDevice(StandInServer.Request request) {
        return JsonParser.parseString(request.body).getAsJsonObject().getAsJsonObject("config");
    }

    /**
     * A bridge result is text followed by a JSON object whose content field is itself a JSON
     * string, so it is parsed twice: "r: {"content":"{\"success\":false}"}" gives an object with
     * success false.
     */
    private static JsonObject content(String bridgeResult) {
        String json = bridgeResult.substring(bridgeResult.indexOf('{'));
        return JsonParser.parseString(JsonParser.parseString(json).getAsJsonObject().get("content").getAsString()).getAsJsonObject();
    }

    // region init: the push id reaches the gateway

    @Test
    public void globalInitSendsTheFcmTokenAsPushId() {
        PushJobs.start(false);
        // PushJobs.pushIdRequest picks, from every request the server recorded, the one that
        // carried the push id.
        JsonObject device = pushDevice(PushJobs.pushIdRequest(Host.server().requests()));
        assertEquals("FIREBASE", device.get("pushType").getAsString());
        String[] token = new String[1];
        // The one-element array lets the listener store the token; the id sent must equal the
        // token FirebaseMessaging hands out.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> token[0] = task.getResult());
        Host.waitFor(() -> token[0] != null, 2_000);
        assertEquals(token[0], device.get("pushId").getAsString());
    }

    @Test
    public void cnInitSendsTheAliyunDeviceIdAsPushId() {
        PushJobs.start(true);
        JsonObject device = pushDevice(PushJobs.pushIdRequest(Host.server().requests()));
        assertEquals("ALI", device.get("pushType").getAsString());
        // In CN the push id is the Aliyun push service's device id, with type ALI.
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), device.get("pushId").getAsString());
        // The vendor channels of the manifest's meta-data are registered with it.
        assertEquals("[huawei, honor, vivo, xiaomi, oppo, meizu]", PushServiceFactory.getAuxiliaryChannels().toString());
    }

    // endregion
    // region the notification permission

    @Test
    public void grantedPermissionAnswersTrueWithoutAsking() {
        Activity activity = Host.activity(Activity.class);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission already granted, the answer is true at once and no activity is
        // started to ask.
        XDGPush.requestPermission(activity, (granted, error) -> Host.result("requestPermission", granted, error));
        assertEquals("requestPermission: true null", Host.last("requestPermission"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void bridgePermissionDeniedInTheDialogAnswersSuccessFalse() {
        Activity activity = Host.activity(Activity.class);
        Bridge bridge = PushJobs.registerBridge(activity);
        bridge.registerHandler(PushJobs.command("requestPermission", "{}", "denied", true), r -> Host.result("bridge", r));
        // PushJobs.answerDialog answers the permission dialog with deny, and the bridge then
        // reports success false inside content.
        PushJobs.answerDialog(activity, "deny");
        assertEquals(false, content(Host.waitForResult("bridge", 2_000)).get("success").getAsBoolean());
    }

    @Test
    public void belowApi33AnswersTrueWithoutAsking() {
        Activity activity = Host.activity(Activity.class);
        // Android 12 with the game's notifications turned off: there is no runtime permission to ask.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around the call and restored in finally, so a throwing call
        // cannot leave later tests on API 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            XDGPush.requestPermission(activity, (granted, error) -> Host.result("requestPermission", granted, error));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 33 the answer is true even with notifications turned off.
        assertEquals("requestPermission: true null", Host.last("requestPermission"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    // endregion
    // region the open callback

    @Test
    public void openedAliyunNotificationReachesTheBridgePushCallback() {
        Activity activity = PushJobs.start(true);
        PushJobs.registerBridge(activity).registerHandler(PushJobs.command("setPushCallback", "{}", "aliyun", false),
                r -> Host.result("bridge", r));
        int id = StandInAliyunPush.postNotification(activity, "Daily reward", "Come and collect it", Collections.singletonMap("page", "rewards"));
        // Sending the notification's content intent stands for the tap; the bridge callback then
        // gets title, body and the extra map.
        PushJobs.send(PushJobs.notification(activity, id).contentIntent);
        JsonObject push = content(Host.waitForResult("bridge", 2_000));
        assertEquals("Daily reward", push.get("title").getAsString());
        assertEquals("Come and collect it", push.get("body").getAsString());
        assertEquals("rewards", push.getAsJsonObject("extra").get("page").getAsString());
    }

    @Test
    public void openedNotificationWithMalformedExtraStillReachesTheCallback() {
        Activity activity = PushJobs.start(true);
        // The opened broadcast is sent directly with an extra that is not valid JSON; the callback
        // still gets title and summary, with a null extra.
        XDGPush.setPushCallback((title, body, extra) -> Host.result("onOpened", title, body, extra));
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, "News").putExtra(MessageReceiver.EXTRA_SUMMARY, "Read it")
                .putExtra(MessageReceiver.EXTRA_EXT, "{not json"));
        assertEquals("onOpened: News Read it null", Host.waitForResult("onOpened", 2_000));
    }

    @Test
    public void fcmMessageInTheForegroundReachesTheBridgePushCallback() {
        Activity activity = PushJobs.start(false);
        PushJobs.registerBridge(activity).registerHandler(PushJobs.command("setPushCallback", "{}", "fcm", false),
                r -> Host.result("bridge", r));
        Intent message = StandInFcm.deliverToApp(activity, "Event", "Starts now", Collections.singletonMap("page", "event"));
        // The FCM message first starts XDGFirebaseMessagingService; building that service from the
        // same intent and starting it delivers the message, which in the foreground goes to the
        // bridge callback.
        assertEquals(XDGFirebaseMessagingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(XDGFirebaseMessagingService.class, message).create().startCommand(0, 1);
        JsonObject push = content(Host.waitForResult("bridge", 2_000));
        assertEquals("Event", push.get("title").getAsString());
        assertEquals("Starts now", push.get("body").getAsString());
        assertEquals("event", push.getAsJsonObject("extra").get("page").getAsString());
    }

    // endregion
    // region the push data that started the game

    @Test
    public void launcherFromAVendorChannelNotificationGivesTheLatestPushData() {
        PushJobs.startProcess(app);
        PushJobs.start(true);
        // The launcher is registered after init, so the SDK reads push data from that activity's
        // intent.
        PushJobs.registerLauncher(app);
        int id = StandInAliyunPush.postAuxiliaryNotification(app, AuxiliaryPushPopupActivity.class, "Event", "Join now",
                Collections.singletonMap("page", "event"));
        PushJobs.send(PushJobs.notification(app, id).contentIntent);
        // The popup activity, created from the notification's intent, starts the launcher with
        // notification_type auxiliary_push and the push fields.
        Robolectric.buildActivity(AuxiliaryPushPopupActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("auxiliary_push", launcher.getStringExtra("notification_type"));
        Robolectric.buildActivity(Activity.class, launcher).setup();

        Map<String, String> data = XDGPush.getLatestPushData();
        // The map holds title, summary and extraMap, the extra as a JSON string; the bridge
        // returns the same map as one JSON object, so extraMap stays a string inside it.
        assertEquals("{title=Event, summary=Join now, extraMap={\"page\":\"event\"}}", String.valueOf(data));
        assertEquals("{\"title\":\"Event\",\"summary\":\"Join now\",\"extraMap\":\"{\\\"page\\\":\\\"event\\\"}\"}", BridgePushImpl.getLatestPushData());
    }

    @Test
    public void launcherFromAnFcmNotificationGivesItsDataAsExtraMap() {
        PushJobs.startProcess(app);
        PushJobs.registerLauncher(app);
        // An FCM tray notification carries only its data, so the latest push data holds extraMap
        // alone, without title or summary.
        int id = StandInFcm.showInTray(app, "Event", "Join now", Collections.singletonMap("page", "event"));
        PushJobs.send(PushJobs.notification(app, id).contentIntent);
        Robolectric.buildActivity(Activity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("{extraMap={\"page\":\"event\"}}", String.valueOf(XDGPush.getLatestPushData()));
    }

    @Test
    public void onlyTheLauncherActivityIsRead() {
        PushJobs.startProcess(app);
        PushJobs.registerLauncher(app);
        Intent push = new Intent().putExtra("notification_type", "auxiliary_push").putExtra("title", "Event");
        // The same extras given to another activity are ignored; the data appears only once the
        // launcher activity is set up with them.
        Robolectric.buildActivity(AuxiliaryPushPopupActivity.class, push).create();
        assertNull(XDGPush.getLatestPushData());
        Robolectric.buildActivity(Activity.class, push).setup();
        assertEquals("Event", XDGPush.getLatestPushData().get("title"));
    }

    // endregion
}
