/*
 * Holds a screen orientation code and four edge coordinates as integers.
 */
package com.xd.sdk.web.function

data class ScreenInfoData(
    /**
     * 屏幕方向
     */
    val orientation: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
