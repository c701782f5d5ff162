package com.xd.sdk.common.net.service

import com.xd.sdk.common.bean.ADNeedReportEventData
import com.xd.sdk.common.bean.ADReportCompleteParams
import com.xd.sdk.common.bean.ADReportCompleteResult
import com.xd.sdk.common.bean.CheckADReportStatus

import f0.a_2
import f0.f_2
import f0.o_2
import f0.t_2

@Suppress("unused")
internal interface DBApiService {

    /**
     * 上传广告投放数据埋点
     */
    @o_2("api/sdk/callback/report-event-complete")
    fun reportEventComplete(@a_2 params: ADReportCompleteParams): B.f_2<ADReportCompleteResult>

    /**
     * userId and tClientId may be null. The same pair of identifiers goes to all three lookups
     * here.
     */
    @f_2("api/sdk/callback/reportable-events")
    fun getNeedReportEvents(
        @t_2("userId") userId: String?,
        @t_2("tClientId") tClientId: String?
    ): B.f_2<ADNeedReportEventData>

    /**
     * eventName is required, while userId and tClientId may be null.
     */
    @f_2("api/sdk/callback/report-event")
    fun checkClientReportEvent(
        @t_2("userId") userId: String?,
        @t_2("eventName") eventName: String,
        @t_2("tClientId") tClientId: String?
    ): B.f_2<CheckADReportStatus>
}
