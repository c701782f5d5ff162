/*
 * Checks the ads module's engine entry points. Once XDADs.init has run, events logged through
 * XDADsUE go to the ad SDK that the context selects. The plain activity routes them to BDConvert,
 * and a context whose assets name GDT routes them to GDTAction. Each SDK class records every event
 * in a static reported list as "name json". Events logged before a successful init are held and
 * sent once init succeeds. Parameter errors go to the ads callback, and debug logging follows
 * setDebuggable.
 */
package com.xd.ads.subpkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import com.bytedance.ads.convert.BDConvert;
import com.qq.gdt.action.GDTAction;
import com.xd.XDADsUE;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.thirdlog.GDTSdkHelper;
import com.xd.ads.subpkg.thirdlog.TTSdkHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XDADsTest {

    /**
     * LOGIN and PURCHASE are the engine's camelCase payloads; each SDK receives them under its own
     * key names.
     */
    private static final String LOGIN = "{\"method\":\"phone\",\"isSuccess\":true}";
    private static final String PURCHASE = "{\"contentType\":\"gem\",\"contentName\":\"60 gems\",\"contentID\":\"g60\","
            + "\"contentNum\":1,\"paymentChannel\":\"wechat\",\"currency\":\"CNY\",\"isSuccess\":true,\"currencyAmount\":6}";

    private Activity activity;

    @Before
    public void reset() throws Exception {
        // Clearing the core singleton and each SDK's static config returns XDADs to an
        // uninitialized state, since static state outlives a single test.
        setStatic(XDADsCore.class, "sInstance", null);
        setStatic(BDConvert.class, "config", null);
        setStatic(GDTAction.class, "userActionSetId", null);
        setStatic(GDTAction.class, "started", false);
        BDConvert.reported.clear();
        GDTAction.reported.clear();
        TTSdkHelper.INSTANCE.setXdAdsCallback(null);
        GDTSdkHelper.setXdaDsCallback(null);
        AdsLog.setDebuggable(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void ttReceivesPredefinedAndCustomActionsAfterInit() throws Exception {
        initTT(activity);
        logFromEngine();
        // For this SDK, keys become snake case (isSuccess becomes is_success). Code 4 maps to
        // login, 3 to purchase and 1 to register; 99 and -1 map to UNKNOWN, and 11 maps to RATE.
        assertEquals(Arrays.asList(
                "login {\"method\":\"phone\",\"is_success\":true}",
                "purchase {\"content_type\":\"gem\",\"content_name\":\"60 gems\",\"content_id\":\"g60\",\"content_num\":1,"
                        + "\"payment_channel\":\"wechat\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":6}",
                "register {\"method\":\"phone\",\"is_success\":true}",
                "UNKNOWN {\"n\":99}",
                "UNKNOWN {\"n\":-1}",
                "RATE {}",
                "open_shop {\"shop\":\"main\"}"), BDConvert.reported);
    }

    @Test
    public void gdtReceivesPredefinedAndCustomActionsAfterInit() throws Exception {
        // Both keys are given, so this init succeeds.
        XDADs.init(gdtBuild(), new JSONObject().put("userActionSetID", "111").put("appSecretKey", "key"));
        logFromEngine();
        // Init itself reports START_APP. Here isSuccess becomes succ, contentNum becomes num and
        // paymentChannel becomes channel, while currencyAmount 6 becomes value 600, a factor of
        // 100.
        assertEquals(Arrays.asList(
                "START_APP {}",
                "LOGIN {\"method\":\"phone\",\"succ\":true}",
                "PURCHASE {\"content_type\":\"gem\",\"content_name\":\"60 gems\",\"content_id\":\"g60\",\"num\":1,"
                        + "\"channel\":\"wechat\",\"currency\":\"CNY\",\"value\":600,\"succ\":true}",
                "REGISTER {\"method\":\"phone\",\"succ\":true}",
                "UNKNOWN {\"n\":99}",
                "UNKNOWN {\"n\":-1}",
                "RATE {}",
                "open_shop {\"shop\":\"main\"}"), GDTAction.reported);
    }

    @Test
    public void eventsLoggedBeforeInitAreSentOnceAfterInit() throws Exception {
        // Before init nothing reaches the SDK; note that the custom event is logged first.
        XDADsUE.logCustomAction("open_shop", "{\"shop\":\"main\"}");
        XDADsUE.logPredefinedAction(4, LOGIN);
        assertTrue(BDConvert.reported.isEmpty());

        initTT(activity);
        // The second init replays nothing more, so each held event goes out exactly once.
        initTT(activity);
        // predefined events are replayed before custom ones
        assertEquals(Arrays.asList("login {\"method\":\"phone\",\"is_success\":true}", "open_shop {\"shop\":\"main\"}"),
                BDConvert.reported);
    }

    @Test
    public void initThatFailsKeepsEventsBuffered() throws Exception {
        // TT takes only an Activity; GDT needs both keys.
        initTT(activity.getApplicationContext());
        // appSecretKey is missing, so this init fails as well.
        XDADs.init(gdtBuild(), new JSONObject().put("userActionSetID", "111"));
        XDADsUE.logPredefinedAction(4, LOGIN);
        assertTrue(BDConvert.reported.isEmpty());
        assertTrue(GDTAction.reported.isEmpty());

        // The first successful init sends the held login.
        initTT(activity);
        assertEquals(Arrays.asList("login {\"method\":\"phone\",\"is_success\":true}"), BDConvert.reported);
    }

    @Test
    public void channelNameVersionAndDebuggable() {
        assertEquals("default", XDADsUE.getChannelName(activity));
        assertEquals("3.8.0", XDADsUE.getADsSDKVersion());

        // Only the line logged while debuggable reaches the "XDADs" log tag.
        XDADsUE.setDebuggable(true);
        XDADsUE.logCustomAction("a", "{}");
        XDADsUE.setDebuggable(false);
        XDADsUE.logCustomAction("b", "{}");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XDADs")) lines.add(item.msg);
        assertEquals(Arrays.asList("logCustomAction actionName: a, params: {}"), lines);
    }

    @Test
    public void badParametersReachTheCallback() throws Exception {
        List<String> errors = new ArrayList<>();
        initTT(activity);
        XDADs.setAdsCallback((code, msg) -> errors.add(code + " " + msg));
        // Three bad payloads follow: one without a method key, one with an empty method and one
        // with a negative amount. Each becomes a PARAMS_ERROR carrying its message, and none of
        // them is reported.
        XDADsUE.logPredefinedAction(4, "{}");
        XDADsUE.logPredefinedAction(1, "{\"method\":\"\",\"isSuccess\":true}");
        XDADsUE.logPredefinedAction(3, PURCHASE.replace("\"currencyAmount\":6", "\"amountYuan\":-1"));
        assertEquals(Arrays.asList(
                XDADsCallback.ErrorCode.PARAMS_ERROR.getCode() + " No value for method",
                XDADsCallback.ErrorCode.PARAMS_ERROR.getCode()
                        + " onEventRegister params 'method' key's value can't be null or empty String, please check!",
                XDADsCallback.ErrorCode.PARAMS_ERROR.getCode()
                        + " onEventPurchase params 'amountYuan' key's value must be greater than 0."), errors);
        assertTrue(BDConvert.reported.isEmpty());
    }

    /**
     * Logs the three mapped codes, two unmapped ones, code 11 and one custom action, in the order
     * the expectations list them.
     */
    private static void logFromEngine() {
        XDADsUE.logPredefinedAction(4, LOGIN);
        XDADsUE.logPredefinedAction(3, PURCHASE);
        XDADsUE.logPredefinedAction(1, LOGIN);
        XDADsUE.logPredefinedAction(99, "{\"n\":99}");
        XDADsUE.logPredefinedAction(-1, "{\"n\":-1}");
        XDADsUE.logPredefinedAction(11, "{}");
        XDADsUE.logCustomAction("open_shop", "{\"shop\":\"main\"}");
    }

    private static void initTT(Context context) throws Exception {
        XDADs.init(context, new JSONObject().put("tdid", "tdid-1"));
        // Running the main looper's queued work lets anything init posted finish before the test
        // logs events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GDT build of the game: its assets hold an adConfig that names GDT. */
    private Context gdtBuild() throws Exception {
        // This archive holds assets/adConfig and is loaded as an asset path, so it acts as the
        // game's packaged assets.
        File apk = File.createTempFile("gdt-build", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/adConfig"));
            zip.write("{\"isDebug\": false, \"channel\": \"GDT\", \"channelName\": \"gdt\"}".getBytes());
            zip.closeEntry();
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden; every other call goes through to the activity.
        return new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    /**
     * Sets a static field by reflection, passing a null receiver.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
