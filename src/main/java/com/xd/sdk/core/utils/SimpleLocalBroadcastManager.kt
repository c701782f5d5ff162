package com.xd.sdk.core.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * In-process result channels, one per name: an activity that gets an outside app's answer sends a
 * code and extras, and the task that started it receives them. Each channel holds one receiver,
 * and a broadcast is delivered at once on the sender's thread; with no receiver it is dropped.
 */
class SimpleLocalBroadcastManager private constructor() {

    @Volatile
    private var receiver: ((Int, Map<String, Any?>?) -> Unit)? = null

    /**
     * Replaces the channel's receiver.
     */
    fun registerReceiver(receiver: (Int, Map<String, Any?>?) -> Unit) {
        this.receiver = receiver
    }

    fun unRegisterReceiver() {
        receiver = null
    }

    fun sendBroadcast(code: Int, data: Map<String, Any?>? = null) {
        receiver?.invoke(code, data)
    }

    companion object {
        private val managers = ConcurrentHashMap<String, SimpleLocalBroadcastManager>()

        @JvmStatic
        fun getBroadCastManager(name: String): SimpleLocalBroadcastManager {
            return managers.getOrPut(name) { SimpleLocalBroadcastManager() }
        }

        @JvmStatic
        fun removeBroadCastManager(name: String) {
            managers.remove(name)
        }
    }
}
