package com.volcengine.zeus.wrapper;

import android.app.Application;
import android.content.ContextWrapper;

/** Stand-in for Zeus's wrapper that gives a plug-in the host application. */
public class PluginApplicationWrapper extends ContextWrapper {

    public Application mOriginApplication;

    public PluginApplicationWrapper(Application origin) {
        super(origin);
        mOriginApplication = origin;
    }
}
