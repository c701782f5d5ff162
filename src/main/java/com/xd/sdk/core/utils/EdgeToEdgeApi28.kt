package com.xd.sdk.core.utils

import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * desc: Edge to edge helper class for devices running
 *  [P (API 28)][Build.VERSION_CODES.P] or later: the API 26 set-up, and content may extend into
 *  the short edges' display cutout.
 */
@RequiresApi(28)
internal open class EdgeToEdgeApi28 : EdgeToEdgeApi26() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
