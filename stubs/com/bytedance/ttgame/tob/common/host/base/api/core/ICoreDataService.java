package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Stand-in for the ByteDance game SDK's core-data service: the SDK type, its start config and the
 * id of this launch.
 */
public interface ICoreDataService extends IService {
    String getOsdkType();

    CoreConfig getConfig();

    Object getLaunchId();

    /** The SDK's start config. */
    final class CoreConfig {
        private final String appId;
        private final String channel;
        private final Integer osdkPkgType;
        private final String screenOrientation;

        public CoreConfig(String appId, String channel, Integer osdkPkgType, String screenOrientation) {
            this.appId = appId;
            this.channel = channel;
            this.osdkPkgType = osdkPkgType;
            this.screenOrientation = screenOrientation;
        }

        public String getAppId() {
            return appId;
        }

        public String getChannel() {
            return channel;
        }

        public Integer getOsdkPkgType() {
            return osdkPkgType;
        }

        public String getScreenOrientation() {
            return screenOrientation;
        }
    }
}
