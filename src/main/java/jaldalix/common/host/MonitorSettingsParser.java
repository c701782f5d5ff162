/*
 * Builds the monitoring configuration from the bundled default template and overwrites chosen
 * fields with values from a server settings object, and separately pulls one keyed object out of a
 * server response. applySettings first gathers module values into locals seeded with defaults,
 * then writes them into the template's ret sections. A missing settings section therefore yields
 * the template combined with those local defaults. As a side effect it stores the settings status
 * in the SDK's preferences for the given app id. Each public method first offers its arguments to
 * PatchProxy, and a non-null patch result is returned in place of its own body.
 */
package jaldalix.common.host;

import android.text.TextUtils;

import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorSettingsParser {
    /**
     * Name of the top-level object in the default template that holds every section edited by
     * applySettings.
     */
    public static String resultKey = "ret";

    /**
     * Passed to PatchProxy on each call to decide whether a method body is replaced by a patch
     * result.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static JSONObject findDataByKey(JSONObject response, String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{response, key}, null, changeQuickRedirect, true,
                "ea2fd76dcf602972cb1c958dda3cbd81");
        if (proxy != null) {
            return (JSONObject) proxy.result;
        }
        try {
            // A response without error_no counts as success, since optInt yields 0. A null
            // response, an empty key or a non-zero error_no returns null.
            if (response != null && !TextUtils.isEmpty(key) && response.optInt("error_no") == 0) {
                JSONArray data = response.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    // Returns the first array element holding an object under key. For example,
                    // data [{"a":{}},{"b":{"x":1}}] with key b skips the first element and returns
                    // {"x":1}. Non-object elements, and non-object values under key, are skipped.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (item != null) {
                            JSONObject value = item.optJSONObject(key);
                            if (value != null) {
                                return value;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached after any parsing exception, so callers get null rather than an error.
        return null;
    }

    public static JSONObject applySettings(JSONObject settings, String appId) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{settings, appId}, null, changeQuickRedirect, true,
                "b998380d2143f8cecab3d74c73f48e8b");
        if (proxy != null) {
            return (JSONObject) proxy.result;
        }
        try {
            // Parsed from the string on every call, so each call edits and returns a fresh tree
            // and the template text itself stays unchanged.
            JSONObject defaultSettings = new JSONObject(DefaultSettings.json);
            JSONObject ret = defaultSettings.optJSONObject(resultKey);
            JSONObject performanceModules = ret.optJSONObject("performance_modules");
            JSONObject general = ret.optJSONObject("general");
            JSONObject customEventSettings = ret.optJSONObject("custom_event_settings");
            JSONObject networkImageModules = ret.optJSONObject("network_image_modules");
            JSONObject smooth = performanceModules.optJSONObject("smooth");
            JSONObject startTrace = performanceModules.optJSONObject("start_trace");
            JSONObject pageLoadTrace = performanceModules.optJSONObject("page_load_trace");
            JSONObject memory = performanceModules.optJSONObject("memory");
            JSONObject battery = performanceModules.optJSONObject("battery");
            JSONObject allowEvent;
            // These defaults hold when settings is null or a module is absent. A present module
            // overwrites them through optInt, which gives 0 for any missing key.
            int netSwitcher = 0;
            int settingsInterval = 3600;
            String requestFilter = "";
            int updateAsFirstLaunch = 1;
            int blockThreshold = 2500;
            int seriousBlockThreshold = 4000;
            int uploadingInterval = 60;
            int memoryRate = 100;
            int batterySampleInterval = 5;
            int pageSamplingRate = 0;
            int netSamplingRate = 0;
            int noNetCollectFlag = 0;
            int batteryEnableUpload = 0;
            int pageAnalysisSwitcher = 0;
            int experienceSwitcher = 0;
            int lagSwitcher = 0;
            int eventSwitcher = 0;
            int memorySwitcher = 0;
            int batterySwitcher = 0;
            int batteryBackgroundEnable = 0;
            if (settings != null) {
                JSONObject lagModule = settings.optJSONObject("lag_module");
                JSONObject experienceModule = settings.optJSONObject("experience_module");
                JSONObject memoryModule = settings.optJSONObject("memory_module");
                JSONObject overAll = settings.optJSONObject("over_all");
                JSONObject pageAnalysisModule = settings.optJSONObject("page_analysis_module");
                JSONObject netModule = settings.optJSONObject("net_module");
                JSONObject eventModule = settings.optJSONObject("event_module");
                JSONObject batteryModule = settings.optJSONObject("battery_module");
                // Status defaults to 0. It is stored before any module is read, and a value of 4
                // later forces the event switch off.
                int status = settings.optInt("status", 0);
                try {
                    // Any failure here, including an SDK instance lookup that throws, is swallowed
                    // so parsing continues. commit writes synchronously.
                    SDKMonitorUtils.getInstance(appId).getSp().edit().putInt("monitor_status", status).commit();
                } catch (Throwable ignored) {
                }
                if (lagModule != null) {
                    lagSwitcher = lagModule.optInt("switcher");
                    // Server thresholds are multiplied by 1000, so 3 becomes 3000. A lag_module
                    // lacking the key yields 0, not 2500.
                    blockThreshold = lagModule.optInt("lag_threshold") * 1000;
                    seriousBlockThreshold = lagModule.optInt("lag_serious_threshold") * 1000;
                }
                if (experienceModule != null) {
                    experienceSwitcher = experienceModule.optInt("switcher");
                    JSONObject pageModule = experienceModule.optJSONObject("page_module");
                    // Only an explicit page_sampling_rate of 1 later enables the page-load and
                    // smooth uploads.
                    pageSamplingRate = pageModule != null ? pageModule.optInt("page_sampling_rate") : 0;
                    JSONObject startupModule = experienceModule.optJSONObject("startup_module");
                    if (startupModule != null) {
                        updateAsFirstLaunch = startupModule.optInt("update_as_first_launch");
                    }
                }
                if (memoryModule != null) {
                    memorySwitcher = memoryModule.optInt("switcher");
                    memoryRate = memoryModule.optInt("memory_rate");
                }
                if (overAll != null) {
                    // Missing keys here become 0. The uploading interval is guarded further down,
                    // but the fetch interval is written as is.
                    settingsInterval = overAll.optInt("get_settings_interval");
                    uploadingInterval = overAll.optInt("uploading_interval");
                }
                if (pageAnalysisModule != null) {
                    pageAnalysisSwitcher = pageAnalysisModule.optInt("switcher");
                }
                if (netModule != null) {
                    netSamplingRate = netModule.optInt("net_sampling_rate");
                    noNetCollectFlag = netModule.optInt("no_net_server_collect_flag");
                    requestFilter = netModule.optString("req_collect_filter");
                    netSwitcher = netModule.optInt("switcher");
                }
                if (eventModule != null) {
                    eventSwitcher = eventModule.optInt("switcher");
                    // Status 4 overrides the server switch, so allow_event is not applied under
                    // that status.
                    if (status == 4) {
                        eventSwitcher = 0;
                    }
                    // Captured even when the switch is off, but used only when eventSwitcher is 1.
                    allowEvent = eventModule.optJSONObject("allow_event");
                } else {
                    allowEvent = new JSONObject();
                }
                if (batteryModule != null) {
                    batterySwitcher = batteryModule.optInt("switcher");
                    batteryBackgroundEnable = batteryModule.optInt("battery_background_enable");
                    batteryEnableUpload = batteryModule.optInt("battery_enable_upload");
                    batterySampleInterval = batteryModule.optInt("battery_sample_interval");
                    // These battery limits go straight into the template. The remaining battery
                    // fields are written after all modules have been read.
                    battery.put("exception_enable_upload", batteryModule.optInt("exception_enable_upload"));
                    battery.put("trace_enable", batteryModule.optInt("exception_enable_upload"));
                    battery.put("max_single_wake_lock_hold_time_second", batteryModule.optInt("max_single_wake_lock_hold_time_second"));
                    battery.put("max_total_wake_lock_acquire_count", batteryModule.optInt("max_total_wake_lock_acquire_count"));
                    battery.put("max_total_wake_lock_hold_time_second", batteryModule.optInt("max_total_wake_lock_hold_time_second"));
                    battery.put("max_single_loc_request_time_second", batteryModule.optInt("max_single_loc_request_time_second"));
                    battery.put("max_total_loc_request_count", batteryModule.optInt("max_total_loc_request_count"));
                    battery.put("max_total_loc_request_time_second", batteryModule.optInt("max_total_loc_request_time_second"));
                    battery.put("max_wake_up_alarm_invoke_count", batteryModule.optInt("max_wake_up_alarm_invoke_count"));
                    battery.put("max_normal_alarm_invoke_count", batteryModule.optInt("max_normal_alarm_invoke_count"));
                }
            } else {
                allowEvent = new JSONObject();
            }
            // From here on, values are written whether or not settings was null, so the template's
            // entries for these fields are replaced by the local values.
            smooth.put("block_enable_upload", lagSwitcher);
            smooth.put("serious_block_enable_upload", lagSwitcher);
            startTrace.put("enable_upload", experienceSwitcher);
            memory.put("enable_upload", memorySwitcher);
            memory.put("enable_widget_memory", memorySwitcher);
            memory.put("rate_memory_occupied", memoryRate);
            smooth.put("block_threshold", blockThreshold);
            smooth.put("serious_block_threshold", seriousBlockThreshold);
            // Both values must be exactly 1. For example, rate 1 with switch 0 gives 0 for all
            // three fields.
            pageLoadTrace.put("enable_upload", (pageSamplingRate == 1 && experienceSwitcher == 1) ? 1 : 0);
            smooth.put("enable_upload", (pageSamplingRate == 1 && experienceSwitcher == 1) ? 1 : 0);
            smooth.put("drop_enable_upload", (pageSamplingRate == 1 && experienceSwitcher == 1) ? 1 : 0);
            startTrace.put("update_as_first_launch", updateAsFirstLaunch);
            // Upload needs both the module switch and battery_enable_upload to be 1.
            battery.put("enable_upload", (batterySwitcher == 1 && batteryEnableUpload == 1) ? 1 : 0);
            battery.put("sample_interval", batterySampleInterval);
            battery.put("background_enable", batteryBackgroundEnable);
            // The network, fetch and report sections each sit in their own try block, so a missing
            // section does not stop the later writes.
            try {
                JSONObject network = networkImageModules.optJSONObject("network");
                network.put("enable_net_monitor", netSwitcher);
                network.put("enable_success_net_sample", netSamplingRate);
                network.put("enable_net_monitor_with_net_disable", noNetCollectFlag);
                network.put("filter_info", requestFilter);
            } catch (Exception ignored) {
            }
            try {
                general.optJSONObject("slardar_api_settings").optJSONObject("fetch_setting").put("fetch_setting_interval", settingsInterval);
            } catch (Exception ignored) {
            }
            try {
                JSONObject reportSetting = general.optJSONObject("slardar_api_settings").optJSONObject("report_setting");
                // Intervals of 10 or less, including the 0 from a missing key, leave the
                // template's three report intervals unchanged. For example, 60 is written but 5 is
                // not.
                if (uploadingInterval > 10) {
                    reportSetting.put("apm6_uploading_interval", uploadingInterval);
                    reportSetting.put("uploading_interval_background", uploadingInterval);
                    reportSetting.put("uploading_interval", uploadingInterval);
                }
            } catch (Exception ignored) {
            }
            if (eventSwitcher == 1) {
                try {
                    customEventSettings.put("allow_service_name", allowEvent);
                } catch (Exception ignored) {
                }
            }
            try {
                // The page-analysis switch becomes the hybrid log-type flag, whether or not
                // settings was present.
                customEventSettings.optJSONObject("allow_log_type").put("hybrid", pageAnalysisSwitcher);
            } catch (Exception ignored) {
            }
            return defaultSettings;
        } catch (Throwable t) {
            // Errors outside the inner try blocks reach the caller here instead of producing a
            // null result. These include a failed put on smooth or battery, or a missing template
            // section.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked JSON errors included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
