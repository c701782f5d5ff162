package com.bytedance.ttgame.tob.common.host.api.config;

/** Stand-in for the ByteDance game SDK's init options: the package channel. */
public final class InitConfig {

    private String packageChannel;

    private InitConfig() {
    }

    public String getPackageChannel() {
        return packageChannel;
    }

    public static final class Builder {
        private final InitConfig config = new InitConfig();

        public Builder packageChannel(String channel) {
            config.packageChannel = channel;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
