package com.volcengine.zeus.wrapper;

import android.app.Activity;
import android.content.ContextWrapper;

/** Stand-in for Zeus's wrapper that gives a plug-in the host activity. */
public class PluginActivityWrapper extends ContextWrapper {

    public Activity mOriginActivity;

    public PluginActivityWrapper(Activity origin) {
        super(origin);
        mOriginActivity = origin;
    }
}
