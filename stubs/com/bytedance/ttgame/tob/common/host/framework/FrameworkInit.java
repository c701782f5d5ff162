package com.bytedance.ttgame.tob.common.host.framework;

import android.app.Application;

/**
 * Stand-in for the ByteDance game-SDK framework's start: it holds the host Application, which
 * GBCommonSDK.onCreate sets.
 */
public final class FrameworkInit {

    public static Application app;

    private FrameworkInit() {
    }
}
