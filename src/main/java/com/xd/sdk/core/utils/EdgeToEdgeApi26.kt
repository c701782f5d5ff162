/*
 * Edge-to-edge setup for API 26 and later: after WindowCompat.setDecorFitsSystemWindows(window,
 * false), each bar gets its own style's scrim for its dark flag, and the negated flags go to
 * WindowInsetsControllerCompat, status to isAppearanceLightStatusBars and navigation to
 * isAppearanceLightNavigationBars.
 */
package com.xd.sdk.core.utils

import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * desc: Edge to edge helper class for devices running
 *  [Oreo (API 26)][Build.VERSION_CODES.O] or later.
 */
@RequiresApi(26)
internal open class EdgeToEdgeApi26 : EdgeToEdgeBase() {
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarDark: Boolean,
        navigationBarDark: Boolean
    ) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrim(statusBarDark)
        window.navigationBarColor = navigationBarStyle.getScrim(navigationBarDark)

        val controllerCompat = WindowInsetsControllerCompat(window, view)
        // Both values are negated, so a dark bar passes false.
        controllerCompat.run {
            isAppearanceLightStatusBars = !statusBarDark
            isAppearanceLightNavigationBars = !navigationBarDark
        }
    }
}
