package com.xd.sdk.core.utils

import android.view.View
import android.view.Window

/**
 * desc: One edge-to-edge set-up per API level; XDEdgeToEdgeUtil picks the implementation.
 */
internal interface EdgeToEdgeImpl {
    fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarDark: Boolean,
        navigationBarDark: Boolean
    )

    fun adjustLayoutInDisplayCutoutMode(window: Window)
}
