/*
 * Holds the remote TDS configuration as a plain data object that Gson fills from JSON, with nested
 * bind-entry rules and anti and payment-method settings. All fields are public and mutable, and
 * the two toString methods only format them for logs.
 */
package com.xd.sdk.common.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.common.entities.AntiConfig;
import com.xd.sdk.common.entities.PaymentMethodConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     from   : com.xd.sdk.common.config.TDSConfig.java
 *     desc   : TDS 配置类
 * </pre>
 */
public class TDSConfig {

    /**
     * region and bindEntryList start non-null, so they stay "" and empty when the key is absent,
     * because Gson keeps the field initializers of a class with a no-argument constructor. An
     * explicit JSON null still overwrites them with null.
     */
    @SerializedName("region")
    public String region = "";
    @SerializedName("appId")
    public String appId;
    @SerializedName("bindEntries")
    public List<String> bindEntryList = new ArrayList<>();
    @SerializedName("reportUrl")
    public String reportUrl;
    @SerializedName("webPayUrl")
    public String webPayUrl;
    @SerializedName("logoutUrl")
    public String logoutUrl;
    @SerializedName("bindEntriesConfig")
    public List<BindEntriesConfig> bindEntriesConfig;
    public boolean enableTapPostAuth;
    public boolean enableDouYinCPS;
    public boolean enableDouYinCPSReport;
    public List<String> webWhiteList;
    public boolean isXD;

    @SerializedName("anti")
    @Nullable
    public AntiConfig antiConfig;

    @SerializedName("androidPaymentMethodConfig")
    public List<PaymentMethodConfig> paymentMethodConfigs;

    public boolean disableWebPreload;

    public String themisOAIDKey;
    public long themisTimeOut;
    public String oAIDCert;

    public boolean isOfferPersonalized;

    /**
     * Holds one rule per entry name. canUnBind and canBind are ints read from the keys canUnbind
     * and canBind, so the first one's Java name differs from its JSON key in letter case.
     */
    public static class BindEntriesConfig {
        /**
         * 应用场景入口名称
         */
        @SerializedName("entryName")
        public String entryName;
        /**
         * entryName 可解绑
         */
        @SerializedName("canUnbind")
        public int canUnBind;
        /**
         * entryName 可重新绑定
         */
        @SerializedName("canBind")
        public int canBind;

        @NonNull
        @Override
        public String toString() {
            return "BindEntriesConfig{" +
                    "entryName='" + entryName + '\'' +
                    ", canUnBind=" + canUnBind +
                    ", canBind=" + canBind +
                    '}';
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Fields are listed by hand, so a new field is not printed until it is added here.
        // paymentMethodConfigs, disableWebPreload and isOfferPersonalized are left out now.
        return "TDSConfig{" +
                "region='" + region + '\'' +
                ", appId='" + appId + '\'' +
                ", bindEntryList=" + bindEntryList +
                ", reportUrl='" + reportUrl + '\'' +
                ", webPayUrl='" + webPayUrl + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                ", bindEntriesConfig=" + bindEntriesConfig +
                ", enableTapPostAuth=" + enableTapPostAuth +
                ", enableDouYinCPS=" + enableDouYinCPS +
                ", enableDouYinCPSReport=" + enableDouYinCPSReport +
                ", webWhiteList=" + webWhiteList +
                ", isXD=" + isXD +
                ", antiConfig=" + antiConfig +
                ", themisOAIDKey=" + themisOAIDKey +
                ", themisTimeOut=" + themisTimeOut +
                ", oAIDCert=" + oAIDCert +
                '}';
    }

}
