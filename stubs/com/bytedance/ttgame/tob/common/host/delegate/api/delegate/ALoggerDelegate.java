package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

import android.content.Context;

/** Stand-in for the ByteDance game-SDK host delegate that sets up logging. */
public interface ALoggerDelegate {
    LoggerWriter getLoggerWriter();

    void initALogger(Context context);
}
