/*
 * Wraps a single integer count in an immutable data class.
 */
package com.xd.sdk.common.bean

data class ADReportCompleteResult(val count:Int)
