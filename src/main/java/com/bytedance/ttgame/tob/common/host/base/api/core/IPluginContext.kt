/*
 * SDK context service contract. It reports a channel version pair, accepts InitInterceptor
 * registrations with or without an explicit priority, and may supply a NetUtils helper for URL and
 * parameter handling.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core

import android.util.Pair

import com.bytedance.ttgame.tob.framework.service.annotation.IService

import java.util.HashMap

import org.json.JSONObject

/**
 * sdk上下文服务
 */
interface IPluginContext : IService {

    /**
     * 获取要显示版本信息
     */
    fun getChannelVersion(): Pair<String, Int>
    /**
     * InitInterceptor's constants span priorities 0 to 99, with 50 as the default.
     */
    fun registerInitInterceptorWithPriority(interceptor: InitInterceptor, priority: Int)

    fun registerInitInterceptor(interceptor: InitInterceptor)

    /**
     * Nullable, so callers must handle a null NetUtils.
     */
    fun getNetUtils(): NetUtils?

    interface NetUtils {

        // Here sdkParams may be null. getUrlAfterHandle instead requires a non-null HashMap.
        fun addCommonParams(
            url: String,
            isApi: Boolean,
            sdkParams: Map<String, String>?
        ): String

        fun getCustomParams(): String

        fun getUrlAfterHandle(rawUrl: String, isApi: Boolean, sdkParams: HashMap<String,String>): String

        fun addCommonParamsHandler(handler: ICommonParamsHandler)

        fun setCronetEnableState(enable: Boolean)

        // Registered through addCommonParamsHandler. It receives the URL with a mutable map to
        // fill, and a JSONObject for custom fields.
        interface ICommonParamsHandler {
            fun handleCommonParams(url: String, map: MutableMap<String, String>)
            fun handleCustomParams(jsonObject: JSONObject)
        }
    }
}
