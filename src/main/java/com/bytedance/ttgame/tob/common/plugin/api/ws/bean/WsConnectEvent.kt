/*
 * Immutable record of one connection change; state and type may be null, channelId cannot.
 */
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean

class WsConnectEvent(val state: WsConnectionState?, val type: WsChannelType?, val channelId: Int) {
    override fun toString(): String {
        return "WsConnectEvent(state = $state, type = $type, channelId = $channelId)"
    }
}
