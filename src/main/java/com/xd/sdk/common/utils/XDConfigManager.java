/*
 * Process-wide singleton that loads the game's config JSON from the app assets when init runs, and
 * exposes its fields through getters that tolerate a missing config. init stores the package type
 * and game phase from InitParams, parses the asset with the shared Gson, and only then runs the
 * callback, all on the calling thread. Each field getter reads the volatile config into a local
 * once, so a single call sees one consistent config. When the config or a field is absent, the
 * getter returns a fixed default: the CN region, empty strings, an empty list, a new AntiConfig, 0
 * or false; the OAID cert is the exception and stays null.
 */
package com.xd.sdk.common.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.base.RegionType;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.data.model.PackageType;
import com.xd.sdk.common.entities.AntiConfig;
import com.xd.sdk.common.entities.PaymentMethodConfig;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.GsonUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Holds the game's config, read at init from the asset EnvHelper.getConfigFileName(), and the
 * package type and game phase that the game passed to init. Until init the config is null.
 */
public class XDConfigManager {

    /**
     * Volatile, so the unlocked first check cannot see a half-built instance.
     */
    private static volatile XDConfigManager sInstance;

    /**
     * Volatile because init writes it on one thread and getters may read it on others.
     */
    private volatile XDConfig xdConfig;
    /**
     * Defaults that getters return before init: Normal and "".
     */
    private PackageType initPackageType = PackageType.Normal;
    private String initGamePhase = "";

    private XDConfigManager() {
    }

    public static XDConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (XDConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new XDConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the config asset, then runs onFinished. A missing or malformed file leaves the config
     * null; the caller decides what that means.
     */
    public void init(Activity activity, InitParams initParams, Runnable onFinished) {
        // Set before the file read, so they hold the init values even when parsing fails.
        initPackageType = initParams.getPackageType();
        initGamePhase = initParams.getGamePhase();
        String fileName = EnvHelper.getConfigFileName();
        // Try-with-resources closes the reader and the asset stream on both paths. For an empty
        // file, Gson's fromJson returns null without throwing, which also leaves the config null.
        try (Reader reader = new InputStreamReader(activity.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            xdConfig = GsonUtils.getGson().fromJson(reader, XDConfig.class);
        } catch (Exception e) {
            XDLogger.e("read config file " + fileName + " error: " + e.getMessage());
            xdConfig = null;
        }
        // Runs after success and failure alike, synchronously, so the callback can read
        // getXdConfig to see the outcome.
        onFinished.run();
    }

    @Nullable
    public XDConfig getXdConfig() {
        return xdConfig;
    }

    @NonNull
    public RegionType getRegionType() {
        // Read once into a local so the null check and the field read use the same config.
        XDConfig config = xdConfig;
        // Falls back to CN when the config or its region is missing, so isRegionTypeCN is true
        // before init.
        return config != null && config.regionType != null ? config.regionType : RegionType.CN;
    }

    public boolean isRegionTypeCN() {
        return getRegionType() == RegionType.CN;
    }

    @NonNull
    public PackageType getInitPackageType() {
        return initPackageType;
    }

    @NonNull
    public String getInitGamePhase() {
        return initGamePhase;
    }

    @NonNull
    public String getXDClientId() {
        XDConfig config = xdConfig;
        return config != null && config.clientId != null ? config.clientId : "";
    }

    /**
     * The anti-addiction settings; without any, the defaults of AntiConfig (checks on).
     */
    @NonNull
    public AntiConfig getAntiConfig() {
        XDConfig config = xdConfig;
        // Builds a new AntiConfig on each call when none is configured, so changes made to the
        // returned object are not kept.
        return config != null && config.antiConfig != null ? config.antiConfig : new AntiConfig();
    }

    @NonNull
    public List<PaymentMethodConfig> getPaymentMethodConfigs() {
        XDConfig config = xdConfig;
        // Collections.emptyList() is immutable; adding to the fallback list throws
        // UnsupportedOperationException.
        return config != null && config.paymentMethodConfigs != null ? config.paymentMethodConfigs : Collections.emptyList();
    }

    @NonNull
    public String getThemisOAIDKey() {
        XDConfig config = xdConfig;
        return config != null && config.themisOAIDKey != null ? config.themisOAIDKey : "";
    }

    public long getThemisTimeout() {
        XDConfig config = xdConfig;
        // 0 without a config; with one, whatever value the JSON or the field's default gives.
        return config != null ? config.themisTimeOut : 0L;
    }

    @Nullable
    public String getOAIDCert() {
        XDConfig config = xdConfig;
        // Unlike the other text getters, this one may return null.
        return config != null ? config.oAIDCert : null;
    }

    public boolean isDisableWebPreload() {
        XDConfig config = xdConfig;
        // false when there is no config, so preloading stays enabled before init.
        return config != null && config.disableWebPreload;
    }

    /**
     * The page loaded in the background after init; empty for none.
     */
    @NonNull
    public String getWebPreloadUrl() {
        XDConfig config = xdConfig;
        // null becomes "", which stands for no preload page.
        return config != null && config.webPreloadUrl != null ? config.webPreloadUrl : "";
    }
}
