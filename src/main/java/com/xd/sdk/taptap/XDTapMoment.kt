/*
 * Static pass-through to TapTapMoment for opening, closing and publishing to the moment page and
 * for fetching notifications. Every method forwards its arguments exactly as given, including a
 * nullable title, content and callback.
 */
package com.xd.sdk.taptap

import com.taptap.sdk.moment.TapTapMoment
import com.taptap.sdk.moment.model.PublishMetaData

object XDTapMoment {
    @JvmStatic
    fun open() {
        TapTapMoment.open()
    }

    @JvmStatic
    fun openScene(sceneId: String) {
        TapTapMoment.openScene(sceneId)
    }

    @JvmStatic
    fun closeWithTitle(title: String?, content: String?) {
        TapTapMoment.closeWithTitle(title, content)
    }

    @JvmStatic
    fun close() {
        TapTapMoment.close()
    }

    /**
     * A null callback is passed to TapTapMoment.setCallback without a check.
     */
    @JvmStatic
    fun setCallback(callback: TapTapMoment.TapTapMomentCallback?) {
        TapTapMoment.setCallback(callback)
    }

    @JvmStatic
    fun fetchNotification() {
        TapTapMoment.fetchNotification()
    }

    @JvmStatic
    fun publish(publishMetaData: PublishMetaData) {
        TapTapMoment.publish(publishMetaData)
    }
}
