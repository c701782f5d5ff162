package com.xd.sdk.announcement.data.api

import com.xd.sdk.announcement.bean.UnreadBean
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The announcement host's requests; each call carries the host's whole URL.
 */
interface AnnouncementApi {
    @POST
    fun requestUnread(@Url url: String, @Body config: AnnouncementConfig): Single<UnreadBean>
}
