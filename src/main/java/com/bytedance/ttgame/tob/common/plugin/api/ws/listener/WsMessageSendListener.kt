package com.bytedance.ttgame.tob.common.plugin.api.ws.listener

import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo
import org.json.JSONObject

/**
 * Result callback for one sendMsg call; extraJsonData returns that call's extraJson.
 */
interface WsMessageSendListener {
    /**
     * @param wsMessageInfo 发送的消息体
     * @param isSuccess 结果
     * @param extraJsonData sendMsg调用时携带的附加参数
     */
    fun onSendResult(wsMessageInfo: WsMessageInfo?, isSuccess: Boolean, extraJsonData: JSONObject?)
}
