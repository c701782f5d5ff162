package com.xd.sdk.support.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The support page to open: its URL, and whether it is the SDK's own page (opened in the SDK web
 * page) or the support viewer's.
 */
public class SupportBean {
    @SerializedName("url")
    private String url;

    @SerializedName("isXD")
    private boolean isXD;

    public String getUrl() {
        return url;
    }

    public boolean isXD() {
        return isXD;
    }
}
