/*
 * Stand-in for the Aliyun mobile push SDK (not served by any registry). No push server is reached:
 * register gives this device an id made here (a random 32-hex id, kept in the app's preferences per
 * app key, as a device keeps its id), answering on the main thread as the SDK does; the channel
 * switch is kept the same way. Calls before init, or with an empty key or secret, fail.
 * StandInAliyunPush posts the notifications that the push server would send.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class PushServiceFactory {

    private static final StandInCloudPushService SERVICE = new StandInCloudPushService();

    private PushServiceFactory() {
    }

    public static void init(PushInitConfig config) {
        SERVICE.config = config;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** The vendor channels that registered (huawei, honor, vivo, xiaomi, oppo, meizu). */
    public static Set<String> getAuxiliaryChannels() {
        return SERVICE.auxiliaryChannels;
    }

    /** Called by the vendor registers; a channel needs an initialised SDK. */
    public static void registerAuxiliaryChannel(String channel) {
        if (SERVICE.config == null) throw new IllegalStateException("PushServiceFactory.init was not called");
        SERVICE.auxiliaryChannels.add(channel);
    }

    static final class StandInCloudPushService implements CloudPushService {
        private static final String PREFS = "alicloud_push_standin";

        private final Handler main = new Handler(Looper.getMainLooper());
        private final Set<String> auxiliaryChannels = new LinkedHashSet<>();
        private PushInitConfig config;
        private Context context;
        private String deviceId;
        private int logLevel;

        private String check() {
            if (config == null) return "PushServiceFactory.init was not called";
            if (isEmpty(config.appKey) || isEmpty(config.appSecret)) return "appKey or appSecret is empty";
            return null;
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            String error = check();
            if (error == null && context == null) error = "context is null";
            if (error != null) {
                String message = error;
                main.post(() -> callback.onFailed("INIT_ERROR", message));
                return;
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences prefs = prefs();
            String key = "deviceId_" + config.appKey;
            String id = prefs.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, id).apply();
            }
            deviceId = id;
            String response = "register success: " + id;
            main.post(() -> callback.onSuccess(response));
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void setLogLevel(int level) {
            logLevel = level;
        }

        @Override
        public void checkPushChannelStatus(CommonCallback callback) {
            if (deviceId == null) {
                main.post(() -> callback.onFailed("NOT_REGISTERED", "the device is not registered"));
                return;
            }
            boolean on = prefs().getBoolean("channelOn", true);
            main.post(() -> callback.onSuccess(on ? "on" : "off"));
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            switchChannel(true, callback);
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            switchChannel(false, callback);
        }

        private void switchChannel(boolean on, CommonCallback callback) {
            if (deviceId == null) {
                main.post(() -> callback.onFailed("NOT_REGISTERED", "the device is not registered"));
                return;
            }
            prefs().edit().putBoolean("channelOn", on).apply();
            main.post(() -> callback.onSuccess(on ? "on" : "off"));
        }

        private SharedPreferences prefs() {
            Context c = context != null ? context : config.application;
            return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        private static boolean isEmpty(String s) {
            return s == null || s.isEmpty();
        }
    }

    /** Whether notifications reach this device (turnOn/turnOffPushChannel); used by StandInAliyunPush. */
    static boolean isChannelOn() {
        return SERVICE.deviceId != null && SERVICE.prefs().getBoolean("channelOn", true);
    }

    static String deviceId() {
        return SERVICE.deviceId;
    }
}
