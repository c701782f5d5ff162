package com.xd.sdk.core.isc

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * A registered ISC service class. Its methods are the static methods annotated with [IscMethod],
 * found by the annotation's name.
 */
class Service(private val serviceClass: Class<*>) {

    private fun findMethod(methodName: String): Method? {
        return serviceClass.methods.firstOrNull {
            Modifier.isStatic(it.modifiers) && it.getAnnotation(IscMethod::class.java)?.value == methodName
        }
    }

    fun hasMethod(methodName: String): Boolean = findMethod(methodName) != null

    /**
     * The method's invoker. Call it with the arguments and the expected result type, for example
     * getMethod("init").call<Unit>(activity, params), or getMethod("isLogin").call() as Boolean.
     */
    @Throws(IscException::class)
    fun getMethod(methodName: String): Invoker {
        val method = findMethod(methodName)
            ?: throw IscException("IscMethod not found: ${serviceClass.name}#$methodName")
        return Invoker(method)
    }

    /**
     * Looks the method up and calls it at once; the result is the method's return value, null for
     * a void method.
     */
    @Throws(IscException::class)
    fun directCall(methodName: String, vararg args: Any?): Any? {
        return getMethod(methodName).call<Any?>(*args)
    }

    class Invoker internal constructor(private val method: Method) {

        /**
         * Calls the static method. Arguments that do not fit come out as IscException; an exception
         * the method itself throws reaches the caller unchanged, as in a direct call.
         */
        @Suppress("UNCHECKED_CAST")
        @Throws(IscException::class)
        fun <T> call(vararg args: Any?): T {
            try {
                return method.invoke(null, *args) as T
            } catch (e: InvocationTargetException) {
                throw e.targetException ?: e
            } catch (e: IllegalArgumentException) {
                throw IscException("IscMethod ${method.name} arguments mismatch: ${e.message}", e)
            } catch (e: IllegalAccessException) {
                throw IscException("IscMethod ${method.name} not accessible: ${e.message}", e)
            }
        }
    }
}
