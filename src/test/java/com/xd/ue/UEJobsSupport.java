package com.xd.ue;

import android.app.Activity;

import com.xd.XDGCommonUE;
import com.xd.example.CommonUEJobs;
import com.xd.example.Host;
import com.xd.sdk.common.XDCommonCore;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.core.utils.CheckClickHelper;

/** What the tests of the game's start share: a game that starts the SDK afresh, and the settings put back. */
final class UEJobsSupport {

    private UEJobsSupport() {
    }

    /** The SDK's state lives for the process; a test's game starts it as a fresh game would. */
    static void notInitialized() throws ReflectiveOperationException {
        java.lang.reflect.Field initialized = XDCommonCore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(XDCommonCore.sharedInstance(), false);
    }

    /** XDGCommonUE.initSDK afresh with the Global config and no agreement dialog; the native's result. */
    static String freshInit(Activity activity, String packageType, int callbackId) throws ReflectiveOperationException {
        notInitialized();
        XDGCommonUE.updateConfigFileName("XDConfig.json");
        XDGCommonUE.setAgreementUIEnable(false);
        return CommonUEJobs.ueInit(activity, "example", packageType, 2, "beta", "{\"level\":3}", callbackId);
    }

    /**
     * Each test starts with no results, every host at the stand-in server and no signed-in user.
     * The clock starts again with each test, so the guard between two user actions forgets the last.
     */
    static void start() throws ReflectiveOperationException {
        java.lang.reflect.Field lastClick = CheckClickHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        Host.results.clear();
        CommonUEJobs.standIn();
        signOut();
    }

    /** The settings a game may change, back to their defaults for the tests that follow. */
    static void restore() {
        XDGCommonUE.setAgreementUIEnable(true);
        XDGCommonUE.updateConfigFileName("XDConfig.json");
        XDGCommonUE.setTargetCountryOrRegion(null);
        signOut();
    }

    private static void signOut() {
        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) GlobalUserStore.INSTANCE.logout();
    }
}
