package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

import com.bytedance.applog.InitConfig;

/** Stand-in for the ByteDance game-SDK host delegate that holds AppLog's start options. */
public interface IAppLogBaseInit {
    boolean getEncryptAndCompress();

    InitConfig getInitConfig();
}
