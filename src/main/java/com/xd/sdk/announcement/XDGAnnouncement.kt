package com.xd.sdk.announcement

import android.app.Activity
import com.xd.sdk.announcement.bean.UnreadBean
import com.xd.sdk.announcement.data.api.AnnouncementApiManager
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Public entry points of the game's announcements. Both need XDGCommon initialized, since the
 * announcement host knows the game and the device by the common parameters.
 */
object XDGAnnouncement {

    /**
     * The announcement page in the SDK's web page; its actions reach callback, 0 when it closes.
     * Before init the page does not open and callback gets 0 with no data.
     */
    @JvmStatic
    fun openPage(activity: Activity, config: AnnouncementConfig, callback: WebActionCallback?) {
        if (!XDGCommon.isInitialized()) {
            callback?.onAction(0, null)
            return
        }
        val url = AnnouncementApiManager.buildPageUrl(config)
        // The URL carries the device's identifiers, so it is only logged in debuggable builds.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("announcement page: $url")
        }
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(url).build(), callback)
    }

    /**
     * Whether an announcement for the config is unread, or the error.
     */
    @JvmStatic
    fun requestUnread(activity: Activity, config: AnnouncementConfig, callback: Callback<Boolean>) {
        if (!XDGCommon.isInitialized()) {
            callback.onCallback(null, XDGError.notInitError())
            return
        }
        AnnouncementApiManager.requestUnread(config)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<UnreadBean>() {
                override fun onRequestSuccess(data: UnreadBean) {
                    callback.onCallback(data.hasUnread, null)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    callback.onCallback(null, networkError.convert2XDGError())
                }
            })
    }
}
