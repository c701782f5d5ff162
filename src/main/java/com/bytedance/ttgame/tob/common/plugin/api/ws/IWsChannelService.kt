package com.bytedance.ttgame.tob.common.plugin.api.ws

import com.bytedance.ttgame.tob.common.plugin.api.ws.instance.IWsChannelInstance
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService

/**
 * tob ws service
 */
interface IWsChannelService : ILifecycleService {
    /**
     * 获取渠道
     * @param instanceKey 渠道key
     */
    fun getWsChannelInstance(instanceKey: String = ""): IWsChannelInstance

    /**
     * 移除渠道内存引用
     */
    fun removeWsChannelInstance(instanceKey: String = "")
}
