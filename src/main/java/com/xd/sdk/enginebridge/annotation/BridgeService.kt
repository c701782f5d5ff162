package com.xd.sdk.enginebridge.annotation

import java.lang.annotation.Inherited

/**
 * [BridgeService] 是一个注解，用于标识类中的需要暴露出来运行时方法是特殊接口。
 *
 * 注解说明：
 * - `@Inherited`:
 *   1. 标识该注解可以被继承，子类会自动继承其父类的注解。
 *   2. 仅适用于类，不能用于接口或方法继承。
 *
 * - `@Retention(AnnotationRetention.RUNTIME)`:
 *   1. 标识该注解的生命周期在运行时可用。
 *   2. 通过反射可以在运行时动态地获取和解析该注解。
 *
 * 使用方式：
 * - 此注解一般标注在类上，用于标志该类是一个“插件”，可供引擎桥接进行调用。
 * - 示例：
 *   ```kotlin
 *   @BridgeService(value = "ExamplePlugin")
 *   class ExampleService {
 *       fun doSomething() {
 *           // Do something
 *       }
 *   }
 *   ```
 *
 * @param value 注解的值，表示桥接类的名称。
 */
@Inherited
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeService(
    /**
     * bridge service name
     */
    val value: String
)
