package com.xingin.xhssharesdk.callback;

/** Stand-in for the Xiaohongshu share SDK's result callback (see XhsShareSdk). */
public interface XhsShareCallback {
    void onSuccess(String sessionId);

    /** @deprecated onError2 carries the new error code as well. */
    @Deprecated
    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMessage, Throwable throwable);
}
