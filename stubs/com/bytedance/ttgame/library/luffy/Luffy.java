package com.bytedance.ttgame.library.luffy;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;

/**
 * Stand-in for the ByteDance game SDK's key-value store: each repository is the app's preferences
 * file of that name.
 */
public final class Luffy {

    private static final Luffy INSTANCE = new Luffy();

    private Luffy() {
    }

    public static Luffy getInstance() {
        return INSTANCE;
    }

    public void remove(String repo, String key) {
        if (FrameworkInit.app == null) return;
        FrameworkInit.app.getSharedPreferences(repo, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
