package com.xd.sdk.common.entities;

/**
 * QQ open platform app, for sharing. Part of XDConfig; each key is the field name.
 */
public class QQConfig {
    public String appId;
}
