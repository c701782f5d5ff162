package com.xd.sdk.core.analytics.aliyun

/**
 * The fields of one cloud log event, in the order they were set. Every value is sent as text; a
 * null value is sent as "".
 */
class CloudLogProperties {

    private val properties = LinkedHashMap<String, String>()

    operator fun set(key: String, value: Any?) {
        properties[key] = value?.toString() ?: ""
    }

    /**
     * The value set for key, or null when it was never set.
     */
    fun getString(key: String): String? = properties[key]

    internal fun toMap(): Map<String, String> = LinkedHashMap(properties)
}
