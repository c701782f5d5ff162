package com.bytedance.ttgame.tob.common.host.api.callback;

/** Stand-in for the ByteDance game SDK's init callback. */
public interface InitCallback {
    void onSuccess();

    void onFailed(int errorCode, String errorMessage);
}
