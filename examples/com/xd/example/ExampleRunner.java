package com.xd.example;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Robolectric with the shadows that record the engine's native result methods. */
public class ExampleRunner extends RobolectricTestRunner {

    static final Class<?>[] SHADOWS = {
            ShadowXDGCommonUE.class,
            ShadowXDGAccountUE.class,
            ShadowXDGPaymentUE.class,
            ShadowXDGShareUE.class,
            ShadowXDShareUE.class,
            ShadowXDGAnnouncementUE.class,
            ShadowXDGTapSDKWrapperUE.class,
            ShadowGameActivity.class,
            ShadowBridge.class,
            ShadowBridgeExtension.class,
            ShadowRecordingWebView.class,
    };

    public ExampleRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Robolectric 4.18 starts its global config as an empty one, so buildGlobalConfig is never
     * asked for it: the shadows join each test here.
     */
    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        List<Class<?>> shadows = new ArrayList<>(Arrays.asList(super.getExtraShadows(method)));
        shadows.addAll(Arrays.asList(SHADOWS));
        return shadows.toArray(new Class<?>[0]);
    }
}
