/*
 * Sends SDK-common tracking events to the cloud log through CloudLogHelper, using one lazily
 * created shared instance. Each public report first makes a fresh UUID session id, builds
 * properties with the tag and that id, and adds its own fields. logEvent then stamps logid and
 * name on them. Both report methods are synchronized, so the id a call writes is the one its own
 * properties read.
 */
package com.xd.sdk.common.tracker.aliyun

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import java.util.UUID

/**
 * sdk common sls 埋点
 */
class CommonLogger {
    companion object {
        private const val LOG_TAG = "sdkcommon"

        @Volatile
        private var _instance: CommonLogger? = null

        @JvmStatic
        fun getInstance(): CommonLogger {
            // Double-checked locking: a lock-free read first, then a second check under the lock,
            // so only one instance is ever stored.
            return _instance ?: synchronized(this) {
                _instance ?: CommonLogger().also {
                    _instance = it
                }
            }
        }
    }

    /**
     * Stays empty until the first report.
     */
    private var eventSessionId: String = ""

    private fun generateCloudLogProperties(): CloudLogProperties {
        return CloudLogProperties().apply {
            set("tag", LOG_TAG)
            set("event_session_id", eventSessionId)
        }
    }

    private fun logEvent(eventName: String, properties: CloudLogProperties) {
        // For example, "<uuid>sdkcommon_handle_url<millis>".
        properties.set("logid", eventSessionId + eventName + System.currentTimeMillis())
        properties.set("name", eventName)
        CloudLogHelper.logEvent(properties)
    }

    /**
     * 处理 url
     */
    @Synchronized
    fun onHandleUrl(scheme: String?, host: String?) {
        // Skipped only when both are null or empty; if only one is present, the event still goes
        // out with the other set as given.
        if (scheme.isNullOrEmpty() && host.isNullOrEmpty()) {
            return
        }
        eventSessionId = UUID.randomUUID().toString()
        val properties = generateCloudLogProperties()
        properties.set("scheme", scheme)
        properties.set("host", host)
        logEvent("sdkcommon_handle_url", properties)
    }

    /**
     * 上报未拦截的异常
     */
    @Synchronized
    fun reportUncaughtException(reason: String) {
        eventSessionId = UUID.randomUUID().toString()
        val properties = generateCloudLogProperties()
        properties.set("reason", reason)
        logEvent("sdkcommon_uncaught_exception", properties)
    }
}
