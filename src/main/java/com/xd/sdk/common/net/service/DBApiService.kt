/*
 * Declares the Retrofit calls for ad event reporting: listing the events a user may still report,
 * checking one event's status, and marking an event as reported. Paths have no leading slash, so
 * Retrofit appends them to the base URL's path.
 */
package com.xd.sdk.common.net.service

import com.xd.sdk.common.bean.ADNeedReportEventData
import com.xd.sdk.common.bean.ADReportCompleteParams
import com.xd.sdk.common.bean.ADReportCompleteResult
import com.xd.sdk.common.bean.CheckADReportStatus

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@Suppress("unused")
internal interface DBApiService {

    /**
     * 上传广告投放数据埋点
     */
    @POST("api/sdk/callback/report-event-complete")
    fun reportEventComplete(@Body params: ADReportCompleteParams): Observable<ADReportCompleteResult>

    /**
     * Retrofit leaves out any query parameter whose value is null, so a null userId or tClientId
     * is simply absent from the URL.
     */
    @GET("api/sdk/callback/reportable-events")
    fun getNeedReportEvents(
        @Query("userId") userId: String?,
        @Query("tClientId") tClientId: String?
    ): Observable<ADNeedReportEventData>

    @GET("api/sdk/callback/report-event")
    fun checkClientReportEvent(
        @Query("userId") userId: String?,
        @Query("eventName") eventName: String,
        @Query("tClientId") tClientId: String?
    ): Observable<CheckADReportStatus>
}
