package com.volcengine.zeus;

import android.content.Context;
import android.content.ContextWrapper;

/** Stand-in for Zeus's plug-in context, which wraps the host's own context. */
public class PluginContext extends ContextWrapper {

    public Context mOriginContext;

    public PluginContext(Context origin) {
        super(origin);
        mOriginContext = origin;
    }
}
