/*
 * Gives EdgeToEdgeImpl empty defaults; the EdgeToEdgeApi classes override setUp, but none of them
 * override adjustLayoutInDisplayCutoutMode, so it stays a no-op.
 */
package com.xd.sdk.core.utils

import android.view.View
import android.view.Window

/**
 * desc: The base implementation of [EdgeToEdgeImpl]
 */
internal open class EdgeToEdgeBase : EdgeToEdgeImpl {
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarDark: Boolean,
        navigationBarDark: Boolean
    ) {
    }

    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
    }
}
