/*
 * Edge-to-edge setup for API 29 and later: it works like the API 26 path, but bar colors come from
 * getScrimWithEnforcedContrast. The window's own contrast enforcement is set per bar before the
 * negated dark flags go to isAppearanceLightStatusBars and isAppearanceLightNavigationBars.
 */
package com.xd.sdk.core.utils

import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * desc: Edge to edge helper class for devices running
 *  [Q (API 29)][Build.VERSION_CODES.Q] or later.
 */
@RequiresApi(29)
internal open class EdgeToEdgeApi29 : EdgeToEdgeBase() {
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarDark: Boolean,
        navigationBarDark: Boolean
    ) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrimWithEnforcedContrast(statusBarDark)
        window.navigationBarColor = navigationBarStyle.getScrimWithEnforcedContrast(navigationBarDark)
        window.isStatusBarContrastEnforced = false
        // Navigation contrast is enforced only when the style's nightMode is 0, while status bar
        // contrast is always turned off.
        window.isNavigationBarContrastEnforced = navigationBarStyle.nightMode == 0

        val controllerCompat = WindowInsetsControllerCompat(window, view)
        controllerCompat.run {
            isAppearanceLightStatusBars = !statusBarDark
            isAppearanceLightNavigationBars = !navigationBarDark
        }
    }
}
