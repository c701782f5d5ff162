package com.volcengine.zeus.log;

/** Stand-in for Zeus's log hook. */
public interface IZeusLogger {
    void e(String tag, String message, Throwable tr);

    void i(String tag, String message);

    void v(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Throwable tr);
}
