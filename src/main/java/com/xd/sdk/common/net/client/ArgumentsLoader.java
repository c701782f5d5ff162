/*
 * Collects device and app values into an ordered map of names to values for each request. A
 * Builder gathers the fixed values through its setters, each under its own key and with null
 * turned into an empty string. build() copies them into the loader, so later setter calls on the
 * same builder do not change a loader already built. Each convertToHeadMap call copies the fixed
 * values again and adds gaid and timestamp at the end, both read through the optional
 * ArgumentsMethod.
 */
package com.xd.sdk.common.net.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device and app values sent as query parameters with every gateway request
 * (CommonParameterManager). The ads id and the time are read through ArgumentsMethod on each
 * request; the rest is fixed when the loader is built.
 */
public class ArgumentsLoader {

    /**
     * Supplies the two values that change between requests; it may be left unset, and then gaid is
     * empty and timestamp is the ts that was passed in.
     */
    public interface ArgumentsMethod {
        String getGoogleAdsId();

        long getTimestamp();
    }

    private final ArgumentsMethod argumentsMethod;
    private final Map<String, String> fixedArguments;

    /**
     * The LinkedHashMap copy keeps the order in which the setters were called and detaches the
     * loader from the builder's map.
     */
    private ArgumentsLoader(Builder builder) {
        argumentsMethod = builder.argumentsMethod;
        fixedArguments = new LinkedHashMap<>(builder.arguments);
    }

    /**
     * All parameters by name; ts (ms) is the request time, and 0 or less takes the loader's own
     * clock. A missing value is sent empty.
     */
    public Map<String, String> convertToHeadMap(long ts) {
        Map<String, String> map = new LinkedHashMap<>(fixedArguments);
        String gaid = argumentsMethod != null ? argumentsMethod.getGoogleAdsId() : null;
        map.put("gaid", gaid != null ? gaid : "");
        // Example: with an ArgumentsMethod, ts 0 sends getTimestamp(); without one, ts 0 is sent
        // as "0"; ts 5000 is sent as 5000 either way.
        long time = ts > 0 || argumentsMethod == null ? ts : argumentsMethod.getTimestamp();
        map.put("timestamp", String.valueOf(time));
        return map;
    }

    public static class Builder {
        private ArgumentsMethod argumentsMethod;
        private final Map<String, String> arguments = new LinkedHashMap<>();

        /**
         * Private, so only the setters below choose the keys; a repeated key replaces its value
         * but keeps its first place in the order.
         */
        private Builder put(String key, String value) {
            arguments.put(key, value != null ? value : "");
            return this;
        }

        public Builder argumentsMethod(ArgumentsMethod argumentsMethod) {
            this.argumentsMethod = argumentsMethod;
            return this;
        }

        public Builder channel(String channel) {
            return put("channel", channel);
        }

        /**
         * The key is appVersionCode rather than the method's name; in the same way appVersionName
         * writes appVersion and setMccNc writes mccnc.
         */
        public Builder appVersionNum(String appVersionCode) {
            return put("appVersionCode", appVersionCode);
        }

        public Builder appVersionName(String appVersionName) {
            return put("appVersion", appVersionName);
        }

        public Builder location(String location) {
            return put("location", location);
        }

        public Builder did(String did) {
            return put("did", did);
        }

        public Builder setOrigDid(String origDid) {
            return put("origDid", origDid);
        }

        public Builder androidId(String androidId) {
            return put("androidId", androidId);
        }

        public Builder resolution(String resolution) {
            return put("resolution", resolution);
        }

        public Builder cpu(String cpu) {
            return put("cpu", cpu);
        }

        public Builder memory(String memory) {
            return put("memory", memory);
        }

        public Builder platform(String platform) {
            return put("platform", platform);
        }

        public Builder osVersion(String osVersion) {
            return put("osVersion", osVersion);
        }

        public Builder brand(String brand) {
            return put("brand", brand);
        }

        public Builder model(String model) {
            return put("model", model);
        }

        public Builder packageName(String packageName) {
            return put("packageName", packageName);
        }

        public Builder packageSignature(String packageSignature) {
            return put("packageSignature", packageSignature);
        }

        public Builder setMnn(String mnn) {
            return put("mnn", mnn);
        }

        public Builder setMccNc(String mccNc) {
            return put("mccnc", mccNc);
        }

        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }
}
