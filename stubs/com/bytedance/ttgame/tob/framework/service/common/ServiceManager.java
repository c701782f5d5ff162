package com.bytedance.ttgame.tob.framework.service.common;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ByteDance game-SDK framework's service registry. The SDK core registers each
 * service interface with its implementation (an instance, or a class name that is created on first
 * use, as optional modules may be absent); getService returns it, or null when none is registered
 * or the class is missing. A lifecycle service gets onInit with the application context when it is
 * created.
 */
public final class ServiceManager {

    private static final Map<String, Object> services = new ConcurrentHashMap<>();
    private static final Map<String, String> implNames = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> void registerService(Class<T> api, T impl) {
        services.put(api.getName(), impl);
    }

    /** The implementation is created when the service is first asked for. */
    public static void registerService(String apiName, String implName) {
        services.remove(apiName);
        implNames.put(apiName, implName);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> api) {
        Object service = services.get(api.getName());
        if (service == null) {
            service = create(api.getName());
        }
        return api.isInstance(service) ? (T) service : null;
    }

    private static synchronized Object create(String apiName) {
        Object service = services.get(apiName);
        String implName = implNames.get(apiName);
        if (service != null || implName == null) return service;
        try {
            Class<?> impl = Class.forName(implName);
            try {
                // a Kotlin object
                service = impl.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException e) {
                service = impl.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            implNames.remove(apiName);
            return null;
        }
        services.put(apiName, service);
        Context context = FrameworkInit.app;
        if (service instanceof ILifecycleService && context != null) {
            ((ILifecycleService) service).onInit(context);
        }
        return service;
    }
}
