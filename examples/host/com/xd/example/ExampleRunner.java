package com.xd.example;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric with the shadows that record the engine's native result methods. Each area's shadow
 * joins when its folder is in the build, so the names are looked up here.
 */
public class ExampleRunner extends RobolectricTestRunner {

    static final String[] SHADOWS = {
            "com.xd.example.ShadowXDGCommonUE",
            "com.xd.example.ShadowXDGAccountUE",
            "com.xd.example.ShadowXDGPaymentUE",
            "com.xd.example.ShadowXDGShareUE",
            "com.xd.example.ShadowXDShareUE",
            "com.xd.example.ShadowXDGAnnouncementUE",
            "com.xd.example.ShadowXDGTapSDKWrapperUE",
            "com.xd.example.ShadowXDADsUE",
            "com.xd.example.ShadowGameActivity",
            "com.xd.example.ShadowBridge",
            "com.xd.example.ShadowBridgeExtension",
            "com.xd.example.ShadowRecordingWebView",
    };

    public ExampleRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Config buildGlobalConfig() {
        List<Class<?>> shadows = new ArrayList<>();
        for (String name : SHADOWS) {
            try {
                shadows.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                // that area is not in the build yet
            }
        }
        return new Config.Builder().setShadows(shadows.toArray(new Class<?>[0])).build();
    }

    /**
     * Robolectric 4.18 starts its global config as an empty one, so buildGlobalConfig is never
     * asked for it: the shadows join each test here.
     */
    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        List<Class<?>> shadows = new ArrayList<>(Arrays.asList(super.getExtraShadows(method)));
        shadows.addAll(Arrays.asList(buildGlobalConfig().shadows()));
        return shadows.toArray(new Class<?>[0]);
    }
}
