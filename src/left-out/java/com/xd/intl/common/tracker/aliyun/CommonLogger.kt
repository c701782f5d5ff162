/*
 * Sends two kinds of common SDK events, URL handling and uncaught exceptions, to CloudLogHelper
 * through one shared instance. Each report method first assigns a fresh random eventSessionId,
 * then builds properties holding the tag and that id, adds its own fields, and hands them to
 * logEvent, which adds logid and name.
 */
package com.xd.intl.common.tracker.aliyun

import java.util.UUID
import kotlin.jvm.JvmStatic
import kotlin.jvm.Synchronized
import kotlin.jvm.Volatile

class CommonLogger {

    /**
     * Replaced by every public report call before use, so one event's base properties and logid
     * carry the same id.
     */
    private var eventSessionId: String = ""

    private fun generateCloudLogProperties(): CloudLogProperties {
        return CloudLogProperties().apply {
            set("tag", LOG_TAG)
            set("event_session_id", eventSessionId)
        }
    }

    private fun logEvent(eventName: String, properties: CloudLogProperties) {
        // The id, event name and millisecond timestamp are joined with no separators.
        properties["logid"] = eventSessionId + eventName + System.currentTimeMillis()
        properties["name"] = eventName
        CloudLogHelper.logEvent(properties)
    }

    @Synchronized
    fun onHandleUrl(scheme: String?, host: String?) {
        // Skipped only when both are null or empty; one non-empty part is enough to log.
        if (scheme.isNullOrEmpty() && host.isNullOrEmpty()) return

        eventSessionId = UUID.randomUUID().toString()
        val cloudLogProperties = generateCloudLogProperties().apply {
            set("scheme", scheme)
            set("host", host)
        }
        logEvent("sdkcommon_handle_url", cloudLogProperties)
    }

    @Synchronized
    fun reportUncaughtException(reason: String) {
        eventSessionId = UUID.randomUUID().toString()
        val cloudLogProperties = generateCloudLogProperties().apply {
            set("reason", reason)
        }
        logEvent("sdkcommon_uncaught_exception", cloudLogProperties)
    }

    companion object {
        private const val LOG_TAG = "sdkcommon"

        @Volatile
        private var _instance: CommonLogger? = null

        @JvmStatic
        fun getInstance(): CommonLogger {
            // Double-checked locking: the volatile read skips the lock once created, and the
            // second check inside stops two threads each building an instance.
            return _instance ?: synchronized(this) {
                _instance ?: CommonLogger().also {
                    _instance = it
                }
            }
        }
    }
}
