/*
 * Declares a contract for adding parameters by key, as values, maps, handler objects or lambdas,
 * with replace defaulting to true, and removing them by key.
 */
package com.bytedance.ttgame.tob.optional.applog.api

interface IAppLogEventHandler {
    fun addParamsInfo(key: String, paramsHandler: IParamsAddHandler, replace: Boolean = true)
    fun addParamsInfo(key: String, paramsValue: Any, replace: Boolean = true)
    fun addParamsInfo(params: Map<String, Any>, replace: Boolean = true)
    fun addParamsInfo(key: String, paramsHandler: () -> Any, replace: Boolean = true)
    fun removeParams(key: String)
    /**
     * Handler form of a parameter: its value comes from getParamsValue rather than being passed
     * directly.
     */
    interface IParamsAddHandler {
        fun getParamsValue(): Any
    }
}
