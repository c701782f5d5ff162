/*
 * Checks that the helper's init reports a failure when the activity it is given has already
 * finished. Init runs after onCreate with a null second argument, and the results list collects
 * whatever the callback hands back. Idling the main looper lets the callback run before the
 * assertions.
 */
package com.xd.sdk.wrapper.gb.douyin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DYGBSDKHelperTest {

    private final List<Object> results = new ArrayList<>();

    private Activity startedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DYGBSDKHelper.INSTANCE.onCreate(activity.getApplicationContext());
        return activity;
    }

    @Test
    public void initWithoutALiveActivityFailsWithTheSdkCode() {
        Activity activity = startedActivity();
        activity.finish();
        DYGBSDKHelper.INSTANCE.init(activity, null, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // The single result's text must carry the SDK's failure code -1.
        assertTrue(String.valueOf(results.get(0)), String.valueOf(results.get(0)).contains("init failed: code:-1"));
    }
}
