package com.xd.sdk.core.utils

import android.app.UiModeManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * desc: The scrim colors of one system bar. An auto style follows the system's dark mode.
 */
class SystemBarStyle private constructor(
    @ColorInt private val lightScrim: Int,
    @ColorInt private val darkScrim: Int,
    internal val nightMode: Int
) {

    companion object {
        /**
         * The bar shows lightScrim in light mode and darkScrim in dark mode.
         */
        @JvmStatic
        fun auto(@ColorInt lightScrim: Int, @ColorInt darkScrim: Int): SystemBarStyle {
            return SystemBarStyle(lightScrim, darkScrim, UiModeManager.MODE_NIGHT_AUTO)
        }
    }

    /**
     * True when the resources' configuration is in night mode.
     */
    fun detectDarkMode(resources: Resources): Boolean {
        return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    internal fun getScrim(isDark: Boolean): Int = if (isDark) darkScrim else lightScrim

    internal fun getDarkScrim(): Int = darkScrim

    /**
     * From API 29 the system draws its own contrast scrim behind an auto bar, so the bar itself
     * stays transparent.
     */
    internal fun getScrimWithEnforcedContrast(isDark: Boolean): Int {
        return when {
            nightMode == UiModeManager.MODE_NIGHT_AUTO -> Color.TRANSPARENT
            isDark -> darkScrim
            else -> lightScrim
        }
    }
}
