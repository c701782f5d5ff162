/*
 * Keeps a concurrent registry that maps a service name, taken from a class's @IscService value, to
 * that class, and hands out Service wrappers for lookups.
 */
package com.xd.sdk.core.isc

import com.xd.sdk.core.log.XDLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * 服务管理类
 */
object IscServiceManager {
    /**
     * Holds one class per name; registering another class under an existing name replaces the
     * earlier one.
     */
    private val servicesCache: ConcurrentHashMap<String, Class<*>> = ConcurrentHashMap()

    @JvmStatic
    @Throws(IscException::class)
    fun getService(serviceName: String): Service {
        // An unknown name throws IscException; each call builds a new Service around the cached
        // class.
        val cacheService = servicesCache[serviceName] ?: throw IscException("IscService not registered: $serviceName")
        return Service(cacheService)
    }

    @JvmStatic
    fun hasMethod(serviceName: String, methodName: String): Boolean {
        // An unregistered service reports false here instead of throwing.
        return try {
            getService(serviceName).hasMethod(methodName)
        } catch (e: IscException) {
            false
        }
    }

    @JvmStatic
    fun hasService(serviceName: String): Boolean {
        return servicesCache.containsKey(serviceName)
    }

    @JvmStatic
    fun register(clazz: Class<*>) {
        val annotation = clazz.getAnnotation(IscService::class.java)
        if (annotation == null) {
            XDLogger.e("IscService class must be annotated with @IscService")
            return
        }
        val service = annotation.value
        // A class without the annotation, or with an empty name, is logged and left unregistered.
        if (service.isEmpty()) {
            XDLogger.e("IscService value must not be empty")
            return
        }
        XDLogger.i("Register IscService: $service ${clazz.name}")
        servicesCache[service] = clazz
    }

    @JvmStatic
    fun unregister(clazz: Class<*>) {
        val annotation = clazz.getAnnotation(IscService::class.java) ?: return
        // Removal goes by name only, so unregistering any class with this name removes whatever
        // class is currently stored under it.
        val service = annotation.value.takeIf { it.isNotEmpty() } ?: return
        XDLogger.i("Unregister IscService: $service ${clazz.name}")
        servicesCache.remove(service)
    }
}
