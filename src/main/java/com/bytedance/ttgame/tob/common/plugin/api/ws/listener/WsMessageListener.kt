package com.bytedance.ttgame.tob.common.plugin.api.ws.listener

import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsConnectEvent
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo
import org.json.JSONObject

/**
 * Callback for one connection; both methods take nullable arguments, and extraJsonData carries
 * back the extraJson given to connect.
 */
interface WsMessageListener {
    /**
     * @param wsMessageInfo 服务推送来的消息体
     * @param extraJsonData connect调用时携带的附加参数
     */
    fun onReceiveMessage(wsMessageInfo: WsMessageInfo?, extraJsonData :JSONObject?);

    /**
     * @param wsConnectEvent 连接发生变更的通知
     * @param connectJson 连接相关信息
     * @param extraJsonData connect调用时携带的附加参数
     */
    fun onReceiveConnectEvent(wsConnectEvent: WsConnectEvent?, connectJson :JSONObject?, extraJsonData :JSONObject?);

}
