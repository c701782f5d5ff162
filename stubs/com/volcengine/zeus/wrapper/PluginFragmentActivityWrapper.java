package com.volcengine.zeus.wrapper;

import android.app.Activity;
import android.content.ContextWrapper;

/** Stand-in for Zeus's wrapper that gives a plug-in the host's fragment activity. */
public class PluginFragmentActivityWrapper extends ContextWrapper {

    private final Activity originActivity;

    public PluginFragmentActivityWrapper(Activity origin) {
        super(origin);
        originActivity = origin;
    }

    public Activity getOriginActivity() {
        return originActivity;
    }
}
