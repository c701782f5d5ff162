/*
 * Holds one flag, which Gson reads from the JSON key need_report.
 */
package com.xd.sdk.common.bean

import com.google.gson.annotations.SerializedName

data class CheckADReportStatus (
    @SerializedName("need_report")
    val needReport:Boolean    //是否需要上报
)
