/*
 * Drives the attribution path the way the SDK's start does and checks the list of reports that the
 * data-link service keeps. Each test first calls launch, which builds an activity, records the
 * game launch time and loads a named config file. startHelper then creates and initializes the
 * shared XDGBHelper and idles the main looper, so posted work runs before the reports are read.
 * The tests differ only in the config file and the stored first-launch time. The @After method
 * reloads the default config because the config manager and helper are shared instances.
 */
package com.xd.sdk.wrapper.gb.douyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.common.utils.XDGBHelper;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.LifeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Douyin attribution as the SDK's start drives it: config, launch time, XDGBHelper. */
@RunWith(RobolectricTestRunner.class)
public class DouyinAttributionTest {

    /**
     * sharedInstance() hands back the helper that every test uses, and nothing here resets its
     * state between tests.
     */
    private final XDGBHelper helper = XDGBHelper.sharedInstance();
    private Activity activity;

    private void launch(String configFile) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeUtil.init(activity);
        // The launch time is recorded first, and the config file name is set before init loads it;
        // the empty callback means nothing waits for init to finish.
        LocalCacheManager.initGameLaunchTimeFirst();
        EnvHelper.updateConfigFileName(configFile);
        XDConfigManager.getInstance().init(activity, new InitParams.Builder().build(), () -> { });
    }

    private void startHelper() {
        helper.onCreate(activity.getApplicationContext());
        helper.init(activity, "example");
        // Idling the main looper runs the work the helper posted, so reports() sees any report
        // sent during init.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> reports() {
        // When no data-link service is registered, the list is empty rather than null, so callers
        // can compare it directly.
        DataLinkService datalink = (DataLinkService) GBCommonSDK.getService(IDataLinkService.class);
        return datalink == null ? Collections.emptyList() : datalink.getReports();
    }

    @After
    public void restoreTheDefaultConfig() {
        // Puts back XDConfig.json so the next test loads the default config rather than the one
        // this test chose.
        EnvHelper.updateConfigFileName("XDConfig.json");
        XDConfigManager.getInstance().init(activity, new InitParams.Builder().build(), () -> { });
    }

    @Test
    public void withCpsTheSdkStartReportsActiveOnceAndLoginReportsGoOut() {
        launch("XDConfig-douyin.json");
        startHelper();
        assertEquals(Arrays.asList("active"), reports());

        helper.onRegister("xd-1");
        helper.onLogin("xd-1");
        // After the second start the list holds the register and login entries, and "active" still
        // appears only once.
        startHelper();
        assertEquals(Arrays.asList("active", "register xd-1", "login xd-1 0"), reports());
    }

    @Test
    public void activeIsNotReportedOnceTheFirstLaunchIsAnHourOld() {
        launch("XDConfig-douyin.json");
        // the first launch as the program's clock gave it, moved an hour and a minute back
        long firstLaunch = Long.parseLong(LocalCacheManager.getGameLaunchTime()) - 61 * 60 * 1000L;
        // Overwrites the stored first-launch time with one 61 minutes older, so the next start
        // sees a first launch past the hour and sends no "active" report.
        activity.getSharedPreferences("xd_sdk_local_cache", Context.MODE_PRIVATE).edit()
                .putString("game_launch_time", String.valueOf(firstLaunch)).commit();
        startHelper();
        assertEquals(Collections.emptyList(), reports());
    }

    @Test
    public void withoutCpsNothingStartsAndNothingIsReported() {
        launch("XDConfig.json");
        // The reports are copied first because, with the default config, nothing may be added to
        // them.
        List<String> before = new ArrayList<>(reports());
        startHelper();
        helper.onRegister("xd-2");
        helper.onLogin("xd-2");
        // The framework's app is not this application, which shows that the framework never
        // started.
        assertNotSame(activity.getApplication(), FrameworkInit.app);
        assertEquals(before, reports());
    }
}
