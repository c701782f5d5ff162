/*
 * Describes one message on a channel: sequence and log ids, service and method numbers, headers,
 * an encoded payload, an optional reply target and extras. The nested Builder fills a single
 * WsMessageInfo in place, and build hands back that same object, so the result stays linked to its
 * builder. Headers and extras are separate maps that both merge by key.
 */
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean

import android.content.ComponentName

class WsMessageInfo {
    @JvmField
    var channelId: Int = 0
    /**
     * seqId, logId, service and method stay 0 when the Builder never sets them.
     */
    @JvmField
    var seqId: Long = 0
    @JvmField
    var logId: Long = 0
    @JvmField
    var service: Int = 0
    @JvmField
    var method: Int = 0
    @JvmField
    val msgHeaders = HashMap<String, String>()
    @JvmField
    var payloadEncoding: String = ""
    @JvmField
    var payloadType: String = ""
    /**
     * Starts as an empty array; payloadInfo replaces it by reference, so the caller's array and
     * this field are the same object.
     */
    @JvmField
    var payload: ByteArray = byteArrayOf()
    /**
     * Stays null unless replyComponentName is given a value; the getter then returns null.
     */
    @JvmField
    var replayToComponentName: ComponentName? = null
    @JvmField
    val extras = HashMap<String, String>()

    fun getChannelId(): Int {
        return channelId
    }

    fun getSeqId(): Long {
        return seqId
    }

    fun getLogId(): Long {
        return logId
    }

    fun getService(): Int {
        return service
    }

    fun getMethod(): Int {
        return method
    }

    fun getMsgHeaders(): Map<String, String> {
        return msgHeaders
    }

    fun getPayloadEncoding(): String {
        return payloadEncoding
    }

    fun getPayloadType(): String {
        return payloadType
    }

    /**
     * Returns the stored array itself, so writing into it changes the message.
     */
    fun getPayLoad(): ByteArray {
        return payload
    }

    fun getReplayToComponentName(): ComponentName? {
        return replayToComponentName
    }

    fun getExtras(): Map<String, String> {
        return extras
    }

    /**
     * Prints every payload byte through contentToString, for example [1, 2, 3], so large payloads
     * produce long strings.
     */
    override fun toString(): String {
        return "WsMessageInfo(channelId = $channelId, seqId = $seqId, logId = $logId, service = $service," +
                " method = $method, msgHeaders = $msgHeaders, payloadEncoding = \'$payloadEncoding\', " +
                "payloadType = \'$payloadType\', payload = ${payload.contentToString()}, replayToComponentName = $replayToComponentName, extras = $extras)"
    }

    class Builder constructor(channelId: Int) {
        private val wsMessageInfo = WsMessageInfo()

        init {
            wsMessageInfo.channelId = channelId
        }

        fun seqId(seqId: Long): Builder {
            wsMessageInfo.seqId = seqId
            return this
        }

        fun logId(logId: Long): Builder {
            wsMessageInfo.logId = logId
            return this
        }

        fun serviceAndMethod(service: Int, method: Int): Builder {
            wsMessageInfo.service = service
            wsMessageInfo.method = method
            return this
        }

        fun msgHeader(key: String, value: String): Builder {
            wsMessageInfo.msgHeaders[key] = value
            return this
        }

        /**
         * putAll overwrites existing keys, so a later msgHeaders call wins over an earlier
         * msgHeader with the same key.
         */
        fun msgHeaders(msgHeaders: Map<String, String>): Builder {
            wsMessageInfo.msgHeaders.putAll(msgHeaders)
            return this
        }

        fun payloadInfo(payloadEncoding: String, payloadType: String, payload: ByteArray): Builder {
            wsMessageInfo.payloadEncoding = payloadEncoding
            wsMessageInfo.payloadType = payloadType
            wsMessageInfo.payload = payload
            return this
        }

        fun replyComponentName(replayToComponentName: ComponentName?): Builder {
            wsMessageInfo.replayToComponentName = replayToComponentName
            return this
        }

        fun extra(key: String, value: String): Builder {
            wsMessageInfo.extras[key] = value
            return this
        }

        fun extras(extras: Map<String, String>): Builder {
            wsMessageInfo.extras.putAll(extras)
            return this
        }

        /**
         * Returns the builder's own instance rather than a copy, so a second build gives the same
         * object.
         */
        fun build(): WsMessageInfo {
            return wsMessageInfo
        }
    }
}
