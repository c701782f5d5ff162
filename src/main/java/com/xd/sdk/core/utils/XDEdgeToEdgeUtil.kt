/*
 * Turns on edge-to-edge drawing for a window. Dark mode is resolved for each bar style against the
 * decor view's resources, then a version-specific implementation is set up. That implementation is
 * chosen once, cached in _impl and reused on later calls; setUp runs before the cutout mode is
 * adjusted.
 */
package com.xd.sdk.core.utils

import android.graphics.Color
import android.os.Build
import android.view.Window

object XDEdgeToEdgeUtil {

    private val DefaultLightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)

    private val DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    private var _impl: EdgeToEdgeImpl? = null

    @JvmOverloads
    fun enableEdgeToEdge(
        window: Window,
        statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(DefaultLightScrim, DefaultDarkScrim),
    ) {
        val view = window.decorView
        val statusBarIsDark = statusBarStyle.detectDarkMode(view.resources)
        val navigationBarIsDark = navigationBarStyle.detectDarkMode(view.resources)
        // Takes the highest matching tier; for example, SDK 29 gets EdgeToEdgeApi29, SDK 27 gets
        // EdgeToEdgeApi26, and anything below 26 gets EdgeToEdgeApi23.
        val impl = _impl ?: if (Build.VERSION.SDK_INT >= 35) {
            EdgeToEdgeApi35()
        } else if (Build.VERSION.SDK_INT >= 30) {
            EdgeToEdgeApi30()
        } else if (Build.VERSION.SDK_INT >= 29) {
            EdgeToEdgeApi29()
        } else if (Build.VERSION.SDK_INT >= 28) {
            EdgeToEdgeApi28()
        } else if (Build.VERSION.SDK_INT >= 26) {
            EdgeToEdgeApi26()
        } else {
            EdgeToEdgeApi23()
        }
        _impl = impl
        impl.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        impl.adjustLayoutInDisplayCutoutMode(window)
    }
}
