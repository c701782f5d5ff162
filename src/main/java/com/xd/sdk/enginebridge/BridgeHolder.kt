package com.xd.sdk.enginebridge

import com.xd.sdk.enginebridge.annotation.BridgeService
import java.util.concurrent.ConcurrentHashMap

/**
 * 桥接服务持有者
 * 负责管理和维护已注册的桥接服务实例
 */
object BridgeHolder {


    // 存储服务类到实现的映射关系
    private val serviceMap by lazy {
        ConcurrentHashMap<Class<out IBridgeService>, IBridgeService>()
    }

    /**
     * 根据name获取注册的桥接服务
     * @param serviceName 服务名称
     * @return 服务实例
     * @throws ServiceError 如果服务未找到
     */
    fun getBridgeService(serviceName: String): Map.Entry<Class<out IBridgeService>, IBridgeService> {
        // Lookup scans entries by BridgeService annotation value, not by class key; if several
        // classes share a name, the first one iterated wins.
        val service = serviceMap.entries.find {
            val serviceAnnotation = it.key.getAnnotation(BridgeService::class.java)
            serviceName == serviceAnnotation?.value
        } ?: throw BridgeException.ServiceError()
        return service
    }

    /**
     * 注册新的桥接服务
     * @param serviceClz 服务类
     * @param service 服务实例
     */
    fun register(serviceClz: Class<out IBridgeService>, service: IBridgeService) {
        // Registering the same class again replaces the earlier instance.
        serviceMap[serviceClz] = service
    }
}
