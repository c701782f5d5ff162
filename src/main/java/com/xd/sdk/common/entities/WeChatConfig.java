package com.xd.sdk.common.entities;

/**
 * WeChat open platform app, for sharing and WeChat pay. Part of XDConfig; each key is the field name.
 */
public class WeChatConfig {
    public String appId;
}
