package com.bytedance.ttgame.tob.common.host.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ByteDance game-SDK framework's app lifecycle: it follows the host's started
 * activities and tells its listeners when the app goes to the background (no activity started) and
 * comes back. The SDK is started from a visible activity, so the app counts as foreground until an
 * activity stops with none left started. It follows the application that the framework holds.
 */
public final class AppLifecycleManager {

    private static volatile AppLifecycleManager instance;

    private final Set<Activity> started = Collections.newSetFromMap(new IdentityHashMap<>());
    private final CopyOnWriteArrayList<LifecycleAdapter> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean background;
    private Application app;

    private AppLifecycleManager() {
    }

    public static AppLifecycleManager getInstance() {
        synchronized (AppLifecycleManager.class) {
            if (instance == null) instance = new AppLifecycleManager();
            Application app = FrameworkInit.app;
            if (app != null && app != instance.app) {
                instance.app = app;
                instance.started.clear();
                instance.background = false;
                app.registerActivityLifecycleCallbacks(instance.new Callbacks());
            }
            return instance;
        }
    }

    public boolean isBackground() {
        return background;
    }

    public void registerLifecycleListener(LifecycleAdapter listener) {
        listeners.addIfAbsent(listener);
    }

    /** A listener of the app's foreground and background changes. */
    public static class LifecycleAdapter {
        public void enterForeground() {
        }

        public void enterBackground() {
        }
    }

    private final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            started.add(activity);
            if (background) {
                background = false;
                for (LifecycleAdapter l : listeners) l.enterForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started.remove(activity);
            if (started.isEmpty() && !background && !activity.isChangingConfigurations()) {
                background = true;
                for (LifecycleAdapter l : listeners) l.enterBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
