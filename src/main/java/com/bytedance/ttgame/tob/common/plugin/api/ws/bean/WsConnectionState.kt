/*
 * Connection states coded as distinct single-bit values; toString prints only the number, so logs
 * show typeValue=16 for CONNECTED.
 */
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean

enum class WsConnectionState(val typeValue: Int) {
    CONNECTION_UNKNOWN(0x00000001),
    CONNECTING(0x00000002),
    CONNECT_FAILED(0x00000004),
    CONNECT_CLOSED(0x00000008),
    CONNECTED(0x00000010);

    override fun toString(): String {
        return "WsConnectionState(typeValue=$typeValue)"
    }
}
