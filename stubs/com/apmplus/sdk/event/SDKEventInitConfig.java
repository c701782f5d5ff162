package com.apmplus.sdk.event;

import android.content.Context;

/** Stand-in for APMPlus's event-monitor start options, made by its builder. */
public final class SDKEventInitConfig {

    private Context context;
    private String aid;
    private String token;
    private String channel;
    private boolean debugMode;
    private String hostAid;
    private String appVersion;
    private String updateVersionCode;
    private SDKEventIDynamicParams dynamicParams;

    private SDKEventInitConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public Context getContext() {
        return context;
    }

    public String getAid() {
        return aid;
    }

    public String getToken() {
        return token;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getHostAid() {
        return hostAid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUpdateVersionCode() {
        return updateVersionCode;
    }

    public SDKEventIDynamicParams getDynamicParams() {
        return dynamicParams;
    }

    public static final class Builder {
        private final SDKEventInitConfig config = new SDKEventInitConfig();

        public Builder context(Context context) {
            config.context = context;
            return this;
        }

        public Builder aid(String aid) {
            config.aid = aid;
            return this;
        }

        public Builder token(String token) {
            config.token = token;
            return this;
        }

        public Builder channel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public Builder hostAid(String hostAid) {
            config.hostAid = hostAid;
            return this;
        }

        public Builder appVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder updateVersionCode(String updateVersionCode) {
            config.updateVersionCode = updateVersionCode;
            return this;
        }

        public Builder setDynamicParams(SDKEventIDynamicParams params) {
            config.dynamicParams = params;
            return this;
        }

        public SDKEventInitConfig build() {
            return config;
        }
    }
}
