package com.xd.sdk.common.entities;

/**
 * Twitter app keys, for sharing. Part of XDConfig; each key is the field name.
 */
public class TwitterConfig {
    public String consumerKey;
    public String consumerSecret;
}
