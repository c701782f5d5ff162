package com.bytedance.ttgame.tob.common.host.base.api.service;

import android.content.Context;

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;

/**
 * Stand-in for the ByteDance game-SDK base class of lifecycle services: it keeps the context that
 * onInit receives.
 */
public abstract class AbsLifecycleService implements ILifecycleService {

    protected Context context;

    @Override
    public void onInit(Context context) {
        this.context = context;
    }
}
