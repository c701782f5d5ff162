/*
 * Sizes a view along one axis from the device's longer screen edge: portrait fills the width and
 * sets the height, landscape fills the height and sets the width. For a 2400-pixel long edge the
 * sized axis becomes 1440 plus 84 dp converted by getDip.
 */
package com.taptap.sdk.moment.wrapper

import android.view.View
import android.view.WindowManager
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.kit.internal.utils.getDip
import com.taptap.sdk.moment.model.Orientation

internal object ViewSizeUtils {
    @JvmStatic
    fun update(view: View?, orientation: Orientation) {
        view ?: return

        val deviceSize =  DeviceUtils.getDeviceSize(view.context)
        val size = deviceSize[0].coerceAtLeast(deviceSize[1])
        // Skips resizing when the device size could not be read.
        if (size <= 0) {
            return
        }
        when (orientation) {
            Orientation.PORTRAIT -> {
                // The view must already have layoutParams, which it gets once added to a parent.
                val viewParams = view.layoutParams
                viewParams.width = WindowManager.LayoutParams.MATCH_PARENT
                viewParams.height = (size * 0.6).toInt() + getDip(84f)

                view.layoutParams = viewParams
            }
            Orientation.LANDSCAPE -> {
                val viewParams = view.layoutParams
                viewParams.width = (size * 0.6).toInt() + getDip(84f)
                viewParams.height = WindowManager.LayoutParams.MATCH_PARENT
                view.layoutParams = viewParams
            }
            else -> Unit
        }
    }
}
