/*
 * Edge-to-edge setup for API 26 and later: after K0_2.c(window, false), each bar gets its own
 * style's scrim for its dark flag, and the negated flags go to P1_2, status to i and navigation to
 * h.
 */
package com.xd.intl.common.utils

import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.core.view.K0_2
import androidx.core.view.P1_2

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
        K0_2.c(window, false)
        window.statusBarColor = statusBarStyle.getScrim(statusBarDark)
        window.navigationBarColor = navigationBarStyle.getScrim(navigationBarDark)

        val controllerCompat = P1_2(window, view)
        // Both values are negated, so a dark bar passes false.
        controllerCompat.run {
            i(!statusBarDark)
            h(!navigationBarDark)
        }
    }
}
