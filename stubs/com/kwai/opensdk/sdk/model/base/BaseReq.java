package com.kwai.opensdk.sdk.model.base;

import android.content.Intent;

/** Stand-in for the Kwai OpenSDK's request (see KwaiOpenAPI). */
public abstract class BaseReq {
    public String transaction;
    public String sessionId;
    private String[] platforms = new String[0];

    public void setPlatformArray(String[] platforms) {
        this.platforms = platforms;
    }

    public String[] getPlatformArray() {
        return platforms;
    }

    /** The Kuaishou command this request asks for. */
    public abstract String getCommand();

    /** Writes the request's own content into the Intent for the Kuaishou app. */
    public abstract void writeTo(Intent intent);
}
