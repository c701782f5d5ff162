// Stand-in for the TapTap SDK service manager: the registry through which TapTap modules find
// each other's services by interface.
package com.taptap.sdk.servicemanager

import java.util.concurrent.ConcurrentHashMap

object ServiceManager {
    /** Marker of a service that modules look up by its interface. */
    interface Service

    private val services = ConcurrentHashMap<Class<*>, Service>()

    @JvmStatic
    fun <T : Service> registerService(type: Class<T>, service: T) {
        services[type] = service
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Service> getService(type: Class<T>): T? = services[type] as T?
}
