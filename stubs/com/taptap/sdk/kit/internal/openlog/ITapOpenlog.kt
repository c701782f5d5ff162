// Stand-in for the TapTap SDK kit: one module's business log, reported to TapTap's log service.
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(action: String, properties: Map<String, String>)
}
