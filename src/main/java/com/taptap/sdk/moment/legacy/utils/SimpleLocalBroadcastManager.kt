/*
 * One shared instance keeps receivers by action name. sendBroadcast posts the delivery, so
 * receivers get it later and in the order the broadcasts were sent.
 */
package com.taptap.sdk.moment.legacy.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-process broadcasts of the moment module, by action name; receivers run on the main thread.
 */
class SimpleLocalBroadcastManager private constructor() {
    fun interface Receiver {
        fun onReceive(action: String, extras: Map<String, String>)
    }

    private val receivers = ConcurrentHashMap<String, CopyOnWriteArrayList<Receiver>>()
    private val handler = Handler(Looper.getMainLooper())

    fun registerReceiver(action: String, receiver: Receiver) {
        // getOrPut on a concurrent map keeps any list already stored, and addIfAbsent skips a
        // receiver already in the list.
        receivers.getOrPut(action) { CopyOnWriteArrayList() }.addIfAbsent(receiver)
    }

    fun sendBroadcast(action: String, extras: Map<String, String>) {
        // The list is read when the post runs. An action with no receivers is dropped.
        handler.post { receivers[action]?.forEach { it.onReceive(action, extras) } }
    }

    companion object {
        private val instance = SimpleLocalBroadcastManager()

        @JvmStatic
        fun getInstance(): SimpleLocalBroadcastManager = instance
    }
}
