/*
 * Declares an initialization gate. intercept receives an Activity and reports permission through a
 * (Boolean, String) callback. The companion constants bound priorities at 0 to 99, with a default
 * of 50.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core

import android.app.Activity

/**
 * 初始化拦截器
 */
interface InitInterceptor {

    companion object {
        const val PRIORITY_MIN = 0
        const val PRIORITY_DEFAULT = 50
        const val PRIORITY_MAX = 99
    }

    /**
     * 当前环境是否允许初始化
     */
    fun intercept(activity: Activity, callback: (Boolean, String) -> Unit)
}
