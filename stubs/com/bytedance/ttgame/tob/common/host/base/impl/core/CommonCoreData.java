package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Pair;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;

import java.util.UUID;

/**
 * Stand-in for the ByteDance game SDK's core data: the application context, the start config, the
 * privacy agreement, the host version, this launch's id and the install's random id (kept in the
 * app's preferences). GBCommonSDK fills it when the game starts the SDK.
 */
public final class CommonCoreData implements ICoreDataService {

    private static final CommonCoreData INSTANCE = new CommonCoreData();

    private final String launchId = UUID.randomUUID().toString();
    private volatile Context appContext;
    private volatile CoreConfig config = new CoreConfig("", "", null, null);
    private volatile boolean privacyAgreed;
    private volatile String userUniqueId = "";

    private CommonCoreData() {
    }

    public static CommonCoreData getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public CoreConfig getConfig() {
        return config;
    }

    public void setConfig(CoreConfig coreConfig) {
        config = coreConfig;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public void setPrivacyAgreed(boolean agreed) {
        privacyAgreed = agreed;
    }

    public String getUserUniqueId() {
        return userUniqueId;
    }

    public void setUserUniqueId(String id) {
        userUniqueId = id == null ? "" : id;
    }

    /** The host app's version name and code. */
    public Pair<String, Integer> getHostVersion() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return new Pair<>(info.versionName == null ? "" : info.versionName, info.versionCode);
        } catch (Exception e) {
            return new Pair<>("", 0);
        }
    }

    public long getInstallRandomId() {
        SharedPreferences sp = appContext.getSharedPreferences("gsdk_core_data", Context.MODE_PRIVATE);
        long id = sp.getLong("install_random_id", 0L);
        if (id == 0L) {
            id = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
            sp.edit().putLong("install_random_id", id).apply();
        }
        return id;
    }

    @Override
    public String getOsdkType() {
        return "Android";
    }

    @Override
    public Object getLaunchId() {
        return launchId;
    }
}
