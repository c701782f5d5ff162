package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

/** Stand-in for the ByteDance game-SDK host delegate that writes log lines. */
public interface LoggerWriter {
    void d(String tag, String msg, Throwable tr);

    void e(String tag, String msg, Throwable tr);

    void i(String tag, String msg, Throwable tr);

    void v(String tag, String msg, Throwable tr);

    void w(String tag, String msg, Throwable tr);
}
