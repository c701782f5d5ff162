package com.bytedance.ttgame.tob.common.plugin.api.ws.instance

import android.content.Context
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsInitInfo
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageListener
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageSendListener
import org.json.JSONObject

/**
 * <p> 封装一个连接实例类
 **/
interface IWsChannelInstance {
    /**
     * 获取连接的key，用于区分连接
     */
    fun getInstanceKey(): String

    /**
     * 获取调用方区分appLevel业务的id
     */
    fun getChannelId(): Int


    /**
     * 发起连接
     * @param context 上下文
     * @param wsInitInfo 以短链为单位的连接信息
     * @param listener 该链接的消息接收监听
     * @param extraJson 连接业务信息的附加数据，接受回调时会透传回去
     */
    fun connect(context: Context,
                wsInitInfo: WsInitInfo,
                listener: WsMessageListener,
                extraJson: JSONObject?)

    /**
     * 断开该连接
     */
    fun disconnect()

    /**
     * 发起发送消息
     * @param msg 目标消息
     * @param listener 提供消息发送成功，或发送失败的结果回调
     * @param extraJson 发送消息业务的附加数据，发送回调时会透传回去
     */
    fun sendMsg(msg: WsMessageInfo, listener: WsMessageSendListener, extraJson: JSONObject?)

    /**
     * 获取连接状态，是否已连接
     */
    fun isConnected(): Boolean

    /**
     * 如果连接信息有修改，会调用该方法
     */
    fun onParamsChanged(wsInitInfo: WsInitInfo, extraJson: JSONObject?)
}
