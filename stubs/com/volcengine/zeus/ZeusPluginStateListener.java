package com.volcengine.zeus;

/** Stand-in for Zeus's plug-in state listener, called on the thread where the state changed. */
public abstract class ZeusPluginStateListener {
    public abstract void onStateChangeOnCurThread(String packageName, int eventType, Object... objects);
}
