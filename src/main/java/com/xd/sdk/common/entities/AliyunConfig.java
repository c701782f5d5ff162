package com.xd.sdk.common.entities;

/**
 * Aliyun keys: phone-number auth (third/logincn) and push (push/cn). Part of XDConfig; each key is the field name.
 */
public class AliyunConfig {
    public String phoneAuthTokenAndroid;
    public String pushKeyAndroid;
    public String pushSecretAndroid;
}
