/*
 * Keeps callbacks in a thread-safe map under generated string ids: a caller registers once, later
 * looks the entry up by id and removes it explicitly.
 */
package com.xd.sdk.enginebridge

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object CallbackManager {
    private val callbackMap = ConcurrentHashMap<String, Entry>()
    private val idCounter = AtomicLong(0)

    data class Entry(
        val callback: IBridgeCallback,
        val onceTime: Boolean
    )

    @JvmStatic
    fun addCallback(callback: IBridgeCallback?, onceTime: Boolean): String? {
        // A null callback registers nothing and yields a null id.
        if (callback == null) return null
        // The counter keeps ids distinct even when two registrations share the same millisecond.
        val id = "engine_cb_" + System.currentTimeMillis() + "_" + idCounter.getAndIncrement()
        callbackMap[id] = Entry(callback, onceTime)
        return id
    }

    @JvmStatic
    fun getEntry(id: String?): Entry? {
        if (id == null) return null
        return callbackMap[id]
    }

    @JvmStatic
    fun removeCallback(id: String?) {
        if (id != null) {
            callbackMap.remove(id)
        }
    }
}
