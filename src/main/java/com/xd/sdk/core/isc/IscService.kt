package com.xd.sdk.core.isc

import java.lang.annotation.Inherited
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Isc服务注解类
 * 用于标记实现具体接口的类，注册到IscServiceManager
 *
 */
@Inherited
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscService (
    /**
     * 自定义服务名称访问标识
     */
    val value: String
)
