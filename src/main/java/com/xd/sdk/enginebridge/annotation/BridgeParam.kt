package com.xd.sdk.enginebridge.annotation

import java.lang.annotation.Inherited

/**
 * [BridgeParam] 是一个注解，用于标识函数参数中哪些是需要在运行时方法调用中使用的。
 *
 * 注解说明：
 * - `@Retention(AnnotationRetention.RUNTIME)`：
 *   1. 表明该注解的生命周期是运行时的，可以通过反射在运行时动态解析。
 *   2. 对于需要动态调用或解析的场景，必须使用 RUNTIME 生命周期。
 *
 * - `@Target([AnnotationTarget.VALUE_PARAMETER])`：
 *   1. 限定该注解只能标注在函数的参数上（`VALUE_PARAMETER`）。
 *   2. 用于精确标识哪些参数是运行时调用时需要特殊处理的。
 *
 * 使用方式：
 * - 在函数参数中标注 [BridgeParam] 注解，标识该参数需要参与运行时的方法调用。
 * - 示例：
 *   ```kotlin
 *   fun exampleMethod(@BridgeParam("paramName") parameter: String) {
 *       // 表示 `parameter` 是一个需要动态解析的参数
 *   }
 *   ```
 *
 * @param value 表示该参数的名称，主要用于动态调用时识别。
 */
@Inherited
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeParam(
    /**
     * bridge parameter name
     */
    val value: String
)
