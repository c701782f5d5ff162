package com.xd.sdk.common.entities;

/**
 * Sign in with Apple web service id. Part of XDConfig; each key is the field name.
 */
public class AppleConfig {
    public String serviceId;
}
