package com.bytedance.ttgame.tob.common.host.delegate.api;

import com.bytedance.applog.InitConfig;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.ALoggerDelegate;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.IAppLogBaseInit;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.MonitorDelegate;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.NpthDelegate;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Stand-in for the ByteDance game-SDK host service that holds the host's delegates. GBCommonSDK
 * fills it with the host's own delegate implementations; AppLog compresses and encrypts its
 * requests unless the host turns that off.
 */
public final class HostService implements IService {

    private final AppLogBaseInit appLogDelegate = new AppLogBaseInit();
    private NpthDelegate npthDelegate;
    private MonitorDelegate monitorDelegate;
    private ALoggerDelegate loggerDelegate;

    public NpthDelegate getNpthDelegate() {
        return npthDelegate;
    }

    public void setNpthDelegate(NpthDelegate delegate) {
        npthDelegate = delegate;
    }

    public MonitorDelegate getMonitorDelegate() {
        return monitorDelegate;
    }

    public void setMonitorDelegate(MonitorDelegate delegate) {
        monitorDelegate = delegate;
    }

    public ALoggerDelegate getLoggerDelegate() {
        return loggerDelegate;
    }

    public void setLoggerDelegate(ALoggerDelegate delegate) {
        loggerDelegate = delegate;
    }

    public AppLogBaseInit getAppLogDelegate() {
        return appLogDelegate;
    }

    /** AppLog's start options as the host sets them. */
    public static final class AppLogBaseInit implements IAppLogBaseInit {
        private volatile boolean encryptAndCompress = true;
        private volatile InitConfig initConfig;

        @Override
        public boolean getEncryptAndCompress() {
            return encryptAndCompress;
        }

        public void setEncryptAndCompress(boolean value) {
            encryptAndCompress = value;
        }

        @Override
        public InitConfig getInitConfig() {
            return initConfig;
        }

        public void setInitConfig(InitConfig config) {
            initConfig = config;
        }
    }
}
