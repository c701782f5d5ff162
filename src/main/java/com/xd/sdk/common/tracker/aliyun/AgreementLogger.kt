/*
 * Builds the CloudLogProperties of the two agreement events and hands them to CloudLogHelper. A
 * lazily created singleton holds the session id the two events share. Asking starts a new random
 * session and agreeing reuses it, so both events can be joined when the ask comes first.
 */
package com.xd.sdk.common.tracker.aliyun

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import java.util.UUID

/**
 * SLS events of the privacy agreement: when the dialog asks, and when the user agrees. loginType
 * is 1 for the default regions, 2 for KR and 3 for US.
 */
class AgreementLogger private constructor() {
    companion object {
        private const val LOG_TAG = "sdkcommon"

        @Volatile
        private var _instance: AgreementLogger? = null

        @JvmStatic
        fun getInstance(): AgreementLogger {
            // Double-checked locking: once the volatile field is set the lock is skipped, and the
            // second check inside the lock stops two threads from each creating an instance.
            return _instance ?: synchronized(this) {
                _instance ?: AgreementLogger().also {
                    _instance = it
                }
            }
        }
    }

    /**
     * One session from the question to the answer.
     */
    private var eventSessionId: String = ""

    fun loginAskPrivacy(loginType: Int, account: String, region: String?, version: String?) {
        eventSessionId = UUID.randomUUID().toString()
        logEvent("sdkcommon_ask_privacy", generateProperties(loginType, account, region, version))
    }

    /**
     * Leaves the session id unchanged, so when no ask came first it carries the initial value.
     */
    fun loginAgreePrivacy(loginType: Int, account: String, region: String, version: String, extras: String) {
        val properties = generateProperties(loginType, account, region, version)
        properties.set("extras", extras)
        logEvent("sdkcommon_agree_privacy", properties)
    }

    private fun generateProperties(loginType: Int, account: String, region: String?, version: String?): CloudLogProperties {
        return CloudLogProperties().apply {
            set("tag", LOG_TAG)
            set("event_session_id", eventSessionId)
            set("privacy_type", loginType)
            set("account", account)
            set("region", region)
            set("version", version)
        }
    }

    private fun logEvent(eventName: String, properties: CloudLogProperties) {
        // logid joins the session id, the event name and the current ms, so the two events of one
        // session differ by name and repeated events differ by time.
        properties.set("logid", eventSessionId + eventName + System.currentTimeMillis())
        properties.set("name", eventName)
        CloudLogHelper.logEvent(properties)
    }
}
