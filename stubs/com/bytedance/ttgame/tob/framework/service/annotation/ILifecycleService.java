package com.bytedance.ttgame.tob.framework.service.annotation;

import android.content.Context;

/**
 * Stand-in for the ByteDance game-SDK framework's lifecycle service: ServiceManager calls onInit
 * once, with the application context, when it first creates the service.
 */
public interface ILifecycleService extends IService {
    void onInit(Context context);
}
