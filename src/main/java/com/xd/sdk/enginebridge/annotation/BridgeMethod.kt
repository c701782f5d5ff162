package com.xd.sdk.enginebridge.annotation

import java.lang.annotation.Inherited

/**
 * [BridgeMethod] 是一个注解，用于标注类中需要暴露的运行时方法。
 *
 * 注解说明：
 * - `@Retention(AnnotationRetention.RUNTIME)`：
 *   1. 表示该注解的生命周期是运行时，即可以在运行时通过反射获取注解信息。
 *   2. 对于需要在运行时动态分析和处理的注解（如框架、工具），必须设置为 `RUNTIME`。
 *
 * - `@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)`：
 *   1. 限定该注解的作用范围：
 *      - 只能标注在函数 (`FUNCTION`)、属性的 Getter (`PROPERTY_GETTER`) 和 Setter (`PROPERTY_SETTER`) 上。
 *   2. 这样可以确保注解只能用于方法或属性访问器，避免误用。
 *
 * 使用方式：
 * - 需要在类中对可被运行时调用的方法或属性访问器标注 [BridgeMethod] 注解。
 * - 例如：
 *   ```kotlin
 *   class Example {
 *       @BridgeMethod("exampleMethod")
 *       fun doSomething() {
 *           // Do something
 *       }
 *
 *       @get:BridgeMethod("getExample")
 *       val example: String
 *           get() = "Example"
 *
 *       @set:BridgeMethod("setExample")
 *       var example2: String = "Example2"
 *           set(value) {
 *               field = value
 *           }
 *   }
 *   ```
 *
 * @param value 表示在运行时中需要暴露的方法名称。
 */
@Inherited
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeMethod(val value: String)
