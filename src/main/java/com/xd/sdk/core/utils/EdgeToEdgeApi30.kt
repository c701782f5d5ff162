package com.xd.sdk.core.utils

import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * desc: Edge to edge helper class for devices running
 *  [R (API 30)][Build.VERSION_CODES.R] or later: the API 29 set-up, and content may extend into
 *  the display cutout on every edge.
 */
@RequiresApi(30)
internal open class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }
    }
}
