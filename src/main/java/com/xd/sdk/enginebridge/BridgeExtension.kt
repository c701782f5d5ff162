/*
 * Routes calls from native code into the game engine and routes engine results back. A registered
 * Unity handler takes priority. Otherwise a registered UE function pointer is used through a JNI
 * call, and the callback is stored in CallbackManager under an id that the engine later passes to
 * invokeEngineCallback. If neither handler is registered before a call, the caller gets an error
 * result.
 */
package com.xd.sdk.enginebridge

object BridgeExtension {
    private var unityHandler: EngineFunction? = null
    /**
     * Zero means no UE handler has been registered.
     */
    private var ueHandlerPtr: Long = 0L //保存 UE 的函数指针
    private external fun callUEFunction(handlerPtr: Long, functionName: String, data: String, callbackId: String )
    /**
     * 调用引擎函数的统一入口
     * 
     * @param functionName 引擎函数名
     * @param data 传递给引擎的数据
     * @param onceTime 是否一次性回调，默认为false
     * @param callback 回调接口，用于异步返回结果
     */
    @JvmStatic
    fun callEngineFunction(functionName: String?, data: String?, onceTime: Boolean = false, callback: IBridgeCallback?) {
        // A null or empty name fails at once with code -1 and never reaches an engine.
        if (functionName.isNullOrEmpty()) {
            callback?.onResult(BridgeResult(-1, "null","", "").toJson())
            return
        }
        if (unityHandler != null) {
            unityHandler?.callEngineFunction(functionName, data, onceTime = onceTime, callback = callback)
        } else if (ueHandlerPtr != 0L) {
            // UE echoes this id back to invokeEngineCallback; if CallbackManager returns null, an
            // empty string is sent instead.
            val callbackId = CallbackManager.addCallback(callback, onceTime)
            // 调用 UE 原生方法
            callUEFunction(ueHandlerPtr, functionName, data ?: "", callbackId ?: "")
        } else {
            callback?.onResult(BridgeResult(-1, "Engine function handler not available", "", "").toJson())
        }
    }

    /**
     * 从CallbackManager中移除指定的回调
     * @param callbackId 要移除的回调ID
     */
    @JvmStatic
    fun cancelEngineCallback(callbackId: String?) {
        CallbackManager.removeCallback(callbackId)
    }

    /**
     * 处理UE返回结果的回调
     * @param callback 回调接口
     * @param preResult UE返回的结果字符串
     */
    private fun handleEngineResult(callback: IBridgeCallback?, preResult: String) {
        callback?.onResult(preResult)
    }

    /**
     * UE回调结果触发通知，执行此方法
     * @param callbackId 回调的唯一标识
     * @param result UE返回的结果
     */
    @JvmStatic
    fun invokeEngineCallback(callbackId: String?, result: String) {
        BridgeLogger.info("Completing callback for ID: $callbackId")
        val callback = CallbackManager.getEntry(callbackId)
        if (callback != null) {
            // 处理结果
            handleEngineResult(callback.callback, result)
            // Callbacks that are not one-time stay registered, so UE can deliver several results,
            // until cancelEngineCallback removes them.
            if (callback.onceTime) {
                // 从CallbackManager中删除该回调
                CallbackManager.removeCallback(callbackId)
            }
        } else {
            BridgeLogger.warn("No callback found in CallbackManager for ID: $callbackId")
        }
    }

    @JvmStatic
    fun registerEngineFunction(handler: EngineFunction) {
        BridgeLogger.info("Registering Unity engine function handler")
        // Because the Unity branch is checked first, this handler overrides any UE pointer that is
        // already set.
        unityHandler = handler
    }

    @JvmStatic
    fun registerUEEngineFunction(ptr: Long) {
        BridgeLogger.info("Registering UE function handler with pointer: $ptr")
        ueHandlerPtr = ptr
    }

    interface EngineFunction {
        /**
         * 调用引擎函数
         * 
         * @param functionName 函数名
         * @param data 传递的数据
         * @param onceTime 是否一次性回调
         * @param callback 回调接口
         */
        fun callEngineFunction(functionName: String, data: String?, onceTime: Boolean, callback: IBridgeCallback?)
    }
}
