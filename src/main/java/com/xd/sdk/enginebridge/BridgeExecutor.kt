/*
 * Runs a parsed BridgeCommand against a registered service. execute checks the command and then
 * calls invoke. invoke finds the service instance and the public method whose BridgeMethod
 * annotation value equals the command's method name, builds the arguments and calls it by
 * reflection. A non-null return value is serialized with Gson and handed to the callback.
 * Reflection failures are rethrown as ArgsError.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class BridgeExecutor {
    
    /**
     * 执行Bridge桥接方法
     * 核心逻辑：
     * 1. 获取注册的Service实例
     * 2. 通过反射查找匹配的方法
     * 3. 转换参数并执行方法调用
     */
    private fun invoke(command: BridgeCommand, callback: IBridgeCallback?): Any? {
        try {
            val impl = BridgeHolder.getBridgeService(command.service).value
            val clz = BridgeReflectUtils.getRegisterService(command)
            val methods = clz.methods
            var targetMethod: Method? = null
            var args: Array<Any?>? = null
            // 遍历所有方法寻找匹配项
            for (method in methods) {
                val annotation = method.getAnnotation(BridgeMethod::class.java)
                // The first annotated method whose built argument count equals its parameter count
                // is chosen; a name match with the wrong count is skipped, so another overload can
                // still match.
                if (annotation?.value == command.method) {
                    // 根据方法参数类型和command参数构造调用参数
                    args = BridgeReflectUtils.constructorCommandArgs(method, command, callback)
                    if (args.size != method.parameterTypes.size) {
                        args = null
                        continue
                    }
                    targetMethod = method
                    break
                }
            }
            // Still null means no method matched, either by name or by argument count.
            if (args == null) {
                throw BridgeException.ArgsError()
            }
            return targetMethod?.invoke(impl, *args)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            // Here the cause is the exception thrown inside the bridged method itself, so its
            // message becomes the expand message.
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        }
    }

    /**
     * 解析并执行桥接命令
     * 流程：
     * 1. 验证命令合法性
     * 2. 调用目标方法
     * 3. 处理返回值和回调
     */
    @Throws(BridgeException::class)
    fun execute(command: BridgeCommand, callback: IBridgeCallback?) {
        BridgeReflectUtils.checkCommand(command)
        val retValue = invoke(command, callback)
        // A null return, which includes every void method, sends nothing to the callback.
        if (retValue != null && callback != null) {
            val result = Gson().toJson(retValue)
            callback.onResult(result)
        }
    }
}
