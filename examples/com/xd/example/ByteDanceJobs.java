package com.xd.example;

import android.app.Activity;
import android.app.DialogFragment;

import com.bytedance.applog.event.EventBasicData;
import com.bytedance.applog.event.IEventHandler;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.download.IBaseDownloadService;
import com.bytedance.ttgame.tob.common.host.base.api.download.instance.IDownloadInstance;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.framework.popup.PopupManager;
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService;
import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;
import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper;

import jaldalix.optional.applog.AppLogEncryptUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder;
import osdk.com.ss.android.socialbase.downloader.constants.DownloadStatus;
import osdk.com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import osdk.com.ss.android.socialbase.downloader.exception.BaseException;
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;
import osdk.com.ss.android.socialbase.downloader.network.throttle.DynamicThrottle;

import java.io.File;

/**
 * The Douyin attribution, reached through SDK init (XDGCommonUE) and a sign-in, and the ByteDance
 * host parts, reached through the game SDK's start (DYGBSDKHelper.onCreate/init) and its service
 * registry (GBCommonSDK.getService).
 */
public final class ByteDanceJobs {

    private ByteDanceJobs() {
    }

    /** Starts the game SDK through the Douyin helper, with the channel given; returns the activity. */
    private static Activity start(String channel) {
        Activity activity = Host.activity(Activity.class);
        DYGBSDKHelper.INSTANCE.onCreate(activity.getApplicationContext());
        // Kotlin hands the Result over as its value (true) or as a Failure that holds the exception.
        DYGBSDKHelper.INSTANCE.init(activity, channel, result -> Host.result("douyinInit", result));
        Host.waitForResult("douyinInit", 2000);
        return activity;
    }

    /**
     * SDK init through XDGCommonUE with the config file given (updateConfigFileName, then initSDK,
     * the agreement accepted): init's Douyin part starts the game SDK and the datalink reports
     * active when the config switches it on. -Dargs='CONFIG_FILE' (XDConfig-douyin.json has
     * enableDouYinCPS and its reports, XDConfig.json neither; a missing file ends init)
     */
    public static void douyinInit(String args) {
        douyinStart(args.trim().isEmpty() ? "XDConfig-douyin.json" : args.trim());
        printReports();
    }

    /**
     * As douyinInit, then the player signs in through XDGAccountUE.loginByType; the login success
     * path reports the login. The program calls no registration report.
     * -Dargs='CONFIG_FILE [LOGIN_TYPE [ACCOUNT]]' e.g. 'XDConfig-douyin.json Email player@example.com'
     */
    public static void douyinReports(String args) {
        String[] w = CommonUEJobs.words(args, 3);
        Activity activity = douyinStart(w[0].isEmpty() ? "XDConfig-douyin.json" : w[0]);
        LoginEntryType type = AccountJobs.type(w[1] == null ? "TapTap" : w[1]);
        AccountJobs.login(activity, type, w[2] == null ? AccountJobs.PLAYER_EMAIL : w[2], 2);
        if (Host.last("onLoginSuccess") == null && Host.last("onLoginFail") == null) {
            DialogFragment shown = CommonJobs.dialog(activity, "TapTapSignInConfirmDialogFragment");
            Host.print("no login result" + (shown == null ? "" : "; the TapTap sign-in dialog waits: " + CommonJobs.texts(shown.getView())));
        }
        printReports();
    }

    /** XDGCommonUE.updateConfigFileName and initSDK on the Unreal game's activity. */
    private static Activity douyinStart(String configFile) {
        CommonUEJobs.standIn();
        Activity activity = Host.activity(GameActivity.class);
        XDGCommonUE.updateConfigFileName(configFile);
        CommonUEJobs.ueInit(activity, "example", "GooglePlay", 2, "beta", null, 1);
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        Host.print(configFile + ": " + (config == null ? "no config read"
                : "enableDouYinCPS " + config.enableDouYinCPS + ", enableDouYinCPSReport " + config.enableDouYinCPSReport));
        Host.result("gameSdkStarted", FrameworkInit.app == activity.getApplication());
        return activity;
    }

    private static void printReports() {
        DataLinkService datalink = (DataLinkService) GBCommonSDK.getService(IDataLinkService.class);
        Host.result("datalinkReports", datalink == null ? "[] (no game SDK)" : datalink.getReports());
    }

    /**
     * A file download from the stand-in server by the host's download service and a download
     * instance. -Dargs='NAME SIZE' e.g. 'game-res.bin 300000'
     */
    public static void download(String args) {
        String[] parts = args.trim().split("\\s+");
        String name = parts[0].isEmpty() ? "game-res.bin" : parts[0];
        String size = parts.length > 1 ? parts[1] : "65536";
        Activity activity = start("example");
        String url = Host.server().baseUrl() + "/osdk/download/" + name + "?size=" + size;
        IBaseDownloadService service = GBCommonSDK.getService(IBaseDownloadService.class);
        IDownloadInstance instance = service.getDownloadInstance(activity, url, "", true, true);
        Host.print("download " + url + " to " + instance.getSavePath());
        AppTaskBuilder builder = instance.getBaseAppTaskBuilder().mainThreadListener(new AbsDownloadListener() {
            @Override
            public void onStart(DownloadInfo entity) {
                Host.result("onStart", entity.getName());
            }

            @Override
            public void onProgress(DownloadInfo entity) {
                Host.result("onProgress", entity.getCurBytes() + "/" + entity.getTotalBytes());
            }

            @Override
            public void onSuccessed(DownloadInfo entity) {
                Host.result("onSuccessed", entity.getTargetFilePath(), new File(entity.getTargetFilePath()).length() + " bytes");
            }

            @Override
            public void onFailed(DownloadInfo entity, BaseException e) {
                Host.result("onFailed", e.getErrorCode(), e.getErrorMessage());
            }
        });
        Host.result("start", "id " + instance.start(builder));
        Host.waitFor(() -> Host.last("onSuccessed") != null || Host.last("onFailed") != null, 10_000);
        Host.result("status", DownloadStatus.name(instance.getStatus()));
    }

    /**
     * One AppLog event through the host's AppLog handler, twice: each gets the launch id and a fresh
     * event id. -Dargs='EVENT_NAME {PARAMS}'
     */
    public static void appLogEvent(String args) throws Exception {
        start("example");
        String text = args.trim();
        int space = text.indexOf(' ');
        String event = space < 0 ? (text.isEmpty() ? "game_start" : text) : text.substring(0, space);
        String params = space < 0 ? "{}" : text.substring(space + 1);
        IEventHandler handler = (IEventHandler) GBCommonSDK.getService(IAppLogEventHandler.class);
        for (int i = 0; i < 2; i++) {
            JSONObject json = new JSONObject(params);
            handler.onReceive(0, event, json, new EventBasicData("session", System.currentTimeMillis()));
            Host.result("event " + event, json);
        }
    }

    /**
     * AppLog's request body encoding: gzip then encryption, or with "plain" first the bytes as they
     * are. -Dargs='[plain] TEXT'
     */
    public static void appLogEncode(String args) {
        start("example");
        String text = args.trim();
        boolean plain = text.startsWith("plain");
        if (plain) text = text.substring(5).trim();
        GBCommonSDK.getService(HostService.class).getAppLogDelegate().setEncryptAndCompress(!plain);
        byte[] out = AppLogEncryptUtils.encodeRequest(text);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; out != null && i < Math.min(16, out.length); i++) hex.append(String.format("%02x", out[i]));
        Host.result("encodeRequest", text.length() + " chars", out == null ? "null" : out.length + " bytes", hex + "...");
    }

    /**
     * The downloader's dynamic throttle on samples "TCP_RTT,HTTP_RTT,NQE,SPEED" (B/s); the first is
     * dropped, the next three measure. -Dargs='50,80,3,2097152 ; 50,80,3,2097152 ; ...'
     */
    public static void throttle(String args) {
        DynamicThrottle throttle = new DynamicThrottle(speed -> Host.result("onDoThrottle", speed));
        for (String sample : args.split(";")) {
            String[] v = sample.trim().split(",");
            if (v.length < 4) continue;
            throttle.inputRttAndNqeInfo(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
                    Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()));
        }
    }

    /**
     * The host's popup queue: popups of the given types are added while the game is in front, then
     * each shown one is dismissed in turn, the latest first; a type after "bg" is added while the
     * game is in the background and shown when it comes back. -Dargs='3 5 4 bg 6'
     */
    public static void popups(String args) {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        DYGBSDKHelper.INSTANCE.onCreate(game.get().getApplicationContext());
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        boolean background = false;
        for (String word : args.trim().split("\\s+")) {
            if (word.equals("bg")) {
                game.pause().stop();
                background = true;
                Host.print("game in the background");
                continue;
            }
            int type = Integer.parseInt(word);
            int id = PopupManager.INSTANCE.addPopupWindow(type, shownId -> {
                shown.add(shownId);
                Host.result("onShow", "popup " + shownId + " type " + type);
            });
            Host.print("added popup " + id + " type " + type);
        }
        if (background) {
            game.start().resume();
            Host.print("game in front");
        }
        while (!shown.isEmpty()) {
            int id = shown.remove(shown.size() - 1);
            Host.print("dismiss popup " + id);
            PopupManager.INSTANCE.onPopupWindowDismiss(id);
        }
    }
}
