/*
 * Keeps a thread-safe registry of ReportConfig objects by key and answers each reporting query
 * from the config registered for that key. An empty or unregistered key falls back to the static
 * defaultConfig, which is also registered under "default" when the class loads. Each query method
 * first offers its arguments to PatchProxy and returns a non-null patch result in place of its own
 * body.
 */
package jaldalix.common.host;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ReportConfigManager {
    /**
     * Fallback for every getter. Lookups with an empty or unknown key use this field even if
     * "default" is later registered again with another config.
     */
    private static ReportConfig defaultConfig = new DefaultReportConfig();
    private static ConcurrentHashMap<String, ReportConfig> configs = new ConcurrentHashMap<>();

    static {
        configs.put("default", defaultConfig);
    }

    public static ChangeQuickRedirect changeQuickRedirect;

    public static List<String> getReportUrls(String key, String appId) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, appId}, null, changeQuickRedirect, true,
                "bdf20f297db49d863fbaec60b52bae28");
        if (proxy != null) {
            return (List) proxy.result;
        }
        // The emptiness check must come first, because ConcurrentHashMap.get throws on a null key.
        if (TextUtils.isEmpty(key) || configs.get(key) == null) {
            return defaultConfig.reportUrl(appId);
        }
        return configs.get(key).reportUrl(appId);
    }

    public static void registerConfig(String key, ReportConfig config) {
        // A null config is ignored, a null key makes ConcurrentHashMap throw, and registering an
        // existing key replaces its config.
        if (PatchProxy.proxy(new Object[]{key, config}, null, changeQuickRedirect, true,
                "57e6a48f3e9268a8dc9703b86571d73b") != null || config == null) {
            return;
        }
        configs.put(key, config);
    }

    public static int getReportCount(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true,
                "a2c49087f65f7a2b3e56c98b3679e06d");
        if (proxy != null) {
            return ((Integer) proxy.result).intValue();
        }
        if (TextUtils.isEmpty(key) || configs.get(key) == null) {
            return defaultConfig.reportCount();
        }
        return configs.get(key).reportCount();
    }

    public static JSONObject getJsonHeaderInfo(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true,
                "91970989462dbc66e51681803062b3f0");
        if (proxy != null) {
            return (JSONObject) proxy.result;
        }
        if (TextUtils.isEmpty(key) || configs.get(key) == null) {
            return defaultConfig.reportJsonHeaderInfo();
        }
        return configs.get(key).reportJsonHeaderInfo();
    }

    public static boolean getRemoveSwitch2(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true,
                "958849c73377a1be4403de2ff6fa92ab");
        if (proxy != null) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // An empty key skips the registry lookup, so getRemoveSwitch2 answers from defaultConfig
        // even when "default" was registered again.
        if (TextUtils.isEmpty(key) || configs.get(key) == null) {
            return defaultConfig.getRemoveSwitch();
        }
        return configs.get(key).getRemoveSwitch();
    }

    public static int getFailRepeatCount(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true,
                "a48b218056cd678684b5352ec5054aa7");
        if (proxy != null) {
            return ((Integer) proxy.result).intValue();
        }
        if (TextUtils.isEmpty(key) || configs.get(key) == null) {
            return defaultConfig.reportFailRepeatCount();
        }
        return configs.get(key).reportFailRepeatCount();
    }

    public static int getFailRepeatBaseTimeMs(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true,
                "d17c38e7f8144d202a5763f1b2e7b374");
        if (proxy != null) {
            return ((Integer) proxy.result).intValue();
        }
        if (TextUtils.isEmpty(key) || configs.get(key) == null) {
            // The config gives seconds, so 15 becomes 15000 ms. Values above about 2147483 seconds
            // overflow int.
            return defaultConfig.reportFailRepeatBaseTime() * 1000;
        }
        return configs.get(key).reportFailRepeatBaseTime() * 1000;
    }

    public static int getInterval(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true,
                "cef33fc85d1185942e0cf8e74ac1be4f");
        if (proxy != null) {
            return ((Integer) proxy.result).intValue();
        }
        if (TextUtils.isEmpty(key) || configs.get(key) == null) {
            // Returned unscaled, unlike the value from getFailRepeatBaseTimeMs.
            return defaultConfig.reportInterval();
        }
        return configs.get(key).reportInterval();
    }
}
