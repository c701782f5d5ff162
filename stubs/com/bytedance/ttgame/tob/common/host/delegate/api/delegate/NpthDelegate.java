package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

import android.content.Context;

/** Stand-in for the ByteDance game-SDK host delegate for crash reporting. */
public interface NpthDelegate {
    void addOrReplaceTag(String key, String value);

    void initNpth(Context context);

    void reportCustomError(String message, String type, Throwable throwable);
}
