/*
 * Edge-to-edge setup for API 21 and later: it calls K0_2.c(window, false) and adds the translucent
 * status and navigation flags to the window.
 */
package com.xd.intl.common.utils

import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.K0_2

/**
 * desc: Edge to edge helper class for devices running
 *  [Lollipop (API 21)][Build.VERSION_CODES.LOLLIPOP] or later.
 */
internal class EdgeToEdgeApi21 : EdgeToEdgeBase() {
    /**
     * The bar styles, the view and both dark flags are ignored here; only the window is changed.
     */
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarDark: Boolean,
        navigationBarDark: Boolean
    ) {
        K0_2.c(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
}
