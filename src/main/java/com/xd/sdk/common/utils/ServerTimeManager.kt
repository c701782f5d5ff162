/*
 * Keeps one offset between the server and device clocks, recalibrated at most once a minute, so
 * callers can read a server-aligned time.
 */
package com.xd.sdk.common.utils

import kotlin.math.abs

/**
 * 全局服务器时间管理器
 * 负责记录服务器时间与设备时间的偏移量
 */
class ServerTimeManager {

    @Volatile
    private var timeOffset: Long = 0

    /**
     * 最近一次接口校准时间
     */
    private var lastUpdateTime: Long = 0

    /**
     * 获取校准后的时间
     */
    fun getCalibrationTime(): Long = System.currentTimeMillis() + timeOffset

    /**
     * 更新服务器时间联动
     *
     * 每隔 UPDATE_DURATION 时间才会进行一次时间计算
     *
     * @param serverTime 服务器时间
     */
    fun updateServerTime(serverTime: Long) {
        val deviceTime = System.currentTimeMillis()

        // Skips non-positive server times and any call within 60,000 ms of the last update; e.g. a
        // last update at 1,000 and a device time of 50,000 is skipped.
        if (serverTime > 0L && abs(deviceTime - lastUpdateTime) > UPDATE_DURATION) {
            timeOffset = serverTime - deviceTime
            lastUpdateTime = deviceTime
        }
    }

    companion object {
        
        /**
         * 服务器时间与设备时间差更新周期，单位（毫秒）
         */
        private const val UPDATE_DURATION = 60 * 1000

        val instance by lazy {
            ServerTimeManager()
        }
    }
}
