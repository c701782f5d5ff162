package com.bytedance.applog;

import com.bytedance.applog.encryptor.IEncryptor;

/**
 * Stand-in for ByteDance AppLog's start options: the app id, the channel and the host's own
 * request encryptor (none by default).
 */
public class InitConfig {

    private final String aid;
    private final String channel;
    private IEncryptor encryptor;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public IEncryptor getEncryptor() {
        return encryptor;
    }

    public void setEncryptor(IEncryptor encryptor) {
        this.encryptor = encryptor;
    }
}
