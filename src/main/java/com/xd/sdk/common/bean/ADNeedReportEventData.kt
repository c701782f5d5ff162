/*
 * Holds an integer interval and a nullable list of events.
 */
package com.xd.sdk.common.bean

data class ADNeedReportEventData (
    val interval: Int,
    val events: List<ADReportEvent>?,
)
