package com.xd.sdk.common.entities;

/**
 * Weibo open platform app, for sharing. Part of XDConfig; each key is the field name.
 */
public class WeiBoConfig {
    public String appId;
}
