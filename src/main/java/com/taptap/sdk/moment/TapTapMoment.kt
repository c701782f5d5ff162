/*
 * Public entry points of the moment feature, each one handing straight off to TapMomentInternal.
 */
package com.taptap.sdk.moment

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.moment.constant.Constant
import com.taptap.sdk.moment.model.PublishMetaData

/**
 * TapTap 动态（内嵌社区）：打开、发布、获取未读数与关闭
 */
object TapTapMoment {
    interface TapTapMomentCallback {
        fun onCallback(code: Int, msg: String?)
    }

    /**
     * Holds one callback for all codes. A new call replaces it, and null stops delivery.
     */
    @JvmStatic
    fun setCallback(callback: TapTapMomentCallback?) {
        TapMomentInternal.callback = callback
    }

    @JvmStatic
    fun open() {
        // open, openScene, publish and fetchNotification do nothing here when the initialise check
        // fails. close and closeWithTitle skip that check and act only on a page that is shown.
        if (!TapSdkChecker.checkInitialize()) return
        TapMomentInternal.open(Constant.MOMENT_TYPE_COMMON)
    }

    @JvmStatic
    fun openScene(sceneId: String) {
        if (!TapSdkChecker.checkInitialize()) return
        TapMomentInternal.open(Constant.MOMENT_TYPE_SCENE_ENTRY, sceneId)
    }

    @JvmStatic
    fun publish(publishMetaData: PublishMetaData) {
        if (!TapSdkChecker.checkInitialize()) return
        TapMomentInternal.publish(publishMetaData)
    }

    @JvmStatic
    fun fetchNotification() {
        if (!TapSdkChecker.checkInitialize()) return
        TapMomentInternal.fetchNotification()
    }

    @JvmStatic
    fun closeWithTitle(title: String?, content: String?) {
        TapMomentInternal.closeWithTitle(title, content)
    }

    @JvmStatic
    fun close() {
        TapMomentInternal.close()
    }
}
