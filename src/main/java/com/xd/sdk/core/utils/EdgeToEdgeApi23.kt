/*
 * Edge-to-edge setup for API 23 and later: it colors the status bar from its style's scrim for the
 * given darkness and passes the negated status dark flag to isAppearanceLightStatusBars.
 */
package com.xd.sdk.core.utils

import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * desc: Edge to edge helper class for devices running
 *  [Marshmallow (API 23)][Build.VERSION_CODES.M] or later.
 */
@RequiresApi(23)
internal class EdgeToEdgeApi23 : EdgeToEdgeBase() {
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
        // The navigation bar always gets the style's dark scrim, whatever navigationBarDark is,
        // and nothing here reads that flag.
        window.navigationBarColor = navigationBarStyle.getDarkScrim()

        val controllerCompat = WindowInsetsControllerCompat(window, view)
        controllerCompat.run {
            isAppearanceLightStatusBars = !statusBarDark
        }
    }
}
