/*
 * Channel kinds with integer codes; toString prints only the code, never the constant name.
 */
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean

enum class WsChannelType(val typeValue: Int) {
    CHANNEL_UNKNOWN(0x00000000),
    CHANNEL_SELF(0x00000001),
    CHANNEL_OK(0x00000002);

    override fun toString(): String {
        return "WsChannelType(typeValue=$typeValue)"
    }
}
