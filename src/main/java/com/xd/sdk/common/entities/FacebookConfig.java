package com.xd.sdk.common.entities;

/**
 * Facebook app, for sharing. Part of XDConfig; each key is the field name.
 */
public class FacebookConfig {
    public String appId;
    public String clientToken;
}
