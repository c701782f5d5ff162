package com.xd.sdk.announcement.data.api

import com.xd.sdk.announcement.bean.UnreadBean
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.ServerTimeManager
import com.xd.sdk.core.utils.GsonUtils
import io.reactivex.Single
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The announcement host (ApiEndpoint.ANNOUNCEMENT): its page at the root, and its unread request.
 */
object AnnouncementApiManager {

    private const val UNREAD_PATH = "/api/announcement/v1/unread"

    // The gateway's service, whose interceptors add the common query and the signature to any host
    private val announcementApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(AnnouncementApi::class.java)
    }

    private fun announcementHost(): String =
        HostManager.getReplacedHost(ApiEndpoint.ANNOUNCEMENT.getByRegionType()).trimEnd('/')

    /**
     * The page URL: the common query first, then the config's values, which replace a common
     * parameter of the same name (channel). Values the game left empty are not sent.
     */
    fun buildPageUrl(config: AnnouncementConfig): String {
        val commonUrl = CommonParameterManager.getInstance()
            .buildNewRequestUrlString(announcementHost() + "/", ServerTimeManager.instance.getCalibrationTime())
        val builder = commonUrl.toHttpUrl().newBuilder()
        config.serverCode?.takeIf { it.isNotEmpty() }?.let { builder.setQueryParameter("serverCode", it) }
        config.channel?.takeIf { it.isNotEmpty() }?.let { builder.setQueryParameter("channel", it) }
        config.extra?.let { builder.setQueryParameter("extra", GsonUtils.obj2Json(it)) }
        return builder.build().toString()
    }

    fun requestUnread(config: AnnouncementConfig): Single<UnreadBean> {
        return announcementApi.requestUnread(announcementHost() + UNREAD_PATH, config)
    }
}
