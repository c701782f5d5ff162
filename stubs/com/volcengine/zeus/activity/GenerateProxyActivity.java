package com.volcengine.zeus.activity;

import android.app.Activity;

/** Stand-in for Zeus's proxy activity, which hosts a plug-in's activity. */
public class GenerateProxyActivity extends Activity {
    public Activity mTargetActivity;
}
