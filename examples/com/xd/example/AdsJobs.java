package com.xd.example;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.bytedance.ads.convert.BDConvert;
import com.qq.gdt.action.GDTAction;
import com.xd.XDADsUE;
import com.xd.ads.subpkg.XDADs;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Ads attribution jobs. The game's UE calls go through com.xd.XDADsUE; the ads SDK is started with
 * XDADs.init(context, params), as SDK init does. What reaches the channel SDK is read from its
 * stand-in (BDConvert for "TT", GDTAction for "GDT").
 */
public class AdsJobs {

    static final String LOGIN = "{\"method\":\"phone\",\"isSuccess\":true}";
    static final String PURCHASE = "{\"contentType\":\"gem\",\"contentName\":\"60 gems\",\"contentID\":\"gem60\","
            + "\"contentNum\":1,\"paymentChannel\":\"wechat\",\"currency\":\"CNY\",\"isSuccess\":true,\"currencyAmount\":6}";
    static final String REGISTER = "{\"method\":\"phone\",\"isSuccess\":true}";

    /** args: TT (the shipped adConfig) or GDT. Logs login, purchase, register, an unknown type and a custom action after init. */
    public static void adsLogActions(String args) throws Exception {
        String channel = args.isEmpty() ? "TT" : args;
        init(channel);
        logAll();
        printReported(channel);
    }

    /** args: TT or GDT. Logs before init, shows that nothing reached the SDK, then starts it. */
    public static void adsBeforeInit(String args) throws Exception {
        String channel = args.isEmpty() ? "TT" : args;
        logAll();
        Host.print("before init the channel SDK holds " + reported(channel).size() + " events");
        init(channel);
        printReported(channel);
    }

    /** args: true or false, passed to setDebuggable. Prints the channel name, the version and the debug log lines. */
    public static void adsInfo(String args) {
        Activity activity = Host.activity(Activity.class);
        Host.result("getChannelName", XDADsUE.getChannelName(activity));
        Host.result("getADsSDKVersion", XDADsUE.getADsSDKVersion());
        XDADsUE.setDebuggable(Boolean.parseBoolean(args));
        XDADsUE.logCustomAction("debug_check", "{\"k\":1}");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XDADs")) {
            Host.print("log " + item.type + " " + item.msg);
        }
    }

    /** args: the JSON sent with a login (default {}); a missing or empty key comes back through XDADsCallback. */
    public static void adsBadParams(String args) throws Exception {
        init("TT");
        XDADs.setAdsCallback((code, msg) -> Host.result("XDADsCallback.onError", code, msg));
        XDADsUE.logPredefinedAction(4, args.isEmpty() ? "{}" : args);
        printReported("TT");
    }

    static void logAll() {
        XDADsUE.logPredefinedAction(4, LOGIN);
        XDADsUE.logPredefinedAction(3, PURCHASE);
        XDADsUE.logPredefinedAction(1, REGISTER);
        XDADsUE.logPredefinedAction(99, "{\"from\":\"engine\"}");
        XDADsUE.logCustomAction("open_shop", "{\"shop\":\"main\"}");
    }

    /** Starts the ads SDK the way SDK init does: TT with the tdid, GDT with its action-set keys. */
    static void init(String channel) throws Exception {
        Activity activity = Host.activity(Activity.class);
        if ("GDT".equalsIgnoreCase(channel)) {
            XDADs.init(gdtBuild(activity), new JSONObject().put("userActionSetID", "1110000001")
                    .put("appSecretKey", "example-secret"));
        } else {
            XDADs.init(activity, new JSONObject().put("tdid", "example-tdid"));
        }
        Host.waitFor(() -> true, 0);
    }

    static List<String> reported(String channel) {
        return "GDT".equalsIgnoreCase(channel) ? GDTAction.reported : BDConvert.reported;
    }

    static void printReported(String channel) {
        for (String event : new ArrayList<>(reported(channel))) {
            Host.result(channel + " received", event);
        }
    }

    /** The game's package as a GDT build ships it: its assets hold an adConfig that names GDT. */
    static Context gdtBuild(Activity activity) throws Exception {
        File apk = File.createTempFile("gdt-build", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/adConfig"));
            zip.write("{\"isDebug\": false, \"channel\": \"GDT\", \"channelName\": \"gdt-default\"}".getBytes());
            zip.closeEntry();
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
