package com.xd.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.play.taptap.billing.CheckLicenseAct;
import com.play.taptap.billing.InAppBillingAct;
import com.play.taptap.service.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the stand-in TapTap client (stubs/com/play/taptap) under Robolectric in place of the
 * client app, and plays its part when the game starts one of its activities for a result. The
 * client answers "not licensed" and holds no DLC.
 */
public final class StandInTapTapClient {
    public static final String PACKAGE = "com.taptap";

    private StandInTapTapClient() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, "com.play.taptap.service.InAppBillingService"),
                new InAppBillingService().onBind(new Intent()));
        addActivity(pm, CheckLicenseAct.ACTION, CheckLicenseAct.class);
        addActivity(pm, InAppBillingAct.ACTION, InAppBillingAct.class);
    }

    private static void addActivity(ShadowPackageManager pm, String action, Class<? extends Activity> type) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = PACKAGE;
        ri.activityInfo.name = type.getName();
        pm.addResolveInfoForIntent(new Intent(action), ri);
    }

    /**
     * Runs the client activity the game last started for a result, if any, and hands its answer
     * back to the game. Returns whether there was one.
     */
    public static boolean answer(Activity game) {
        ShadowActivity shadow = shadowOf(game);
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        if (request == null || request.intent.getAction() == null) return false;
        Class<? extends Activity> type;
        if (request.intent.getAction().equals(CheckLicenseAct.ACTION)) {
            type = CheckLicenseAct.class;
        } else if (request.intent.getAction().equals(InAppBillingAct.ACTION)) {
            type = InAppBillingAct.class;
        } else {
            return false;
        }
        shadow.getNextStartedActivityForResult();
        Activity client = Robolectric.buildActivity(type, new Intent(request.intent).setClass(game, type)).setup().get();
        ShadowActivity clientShadow = shadowOf(client);
        shadow.receiveResult(request.intent, clientShadow.getResultCode(), clientShadow.getResultIntent());
        return true;
    }
}
