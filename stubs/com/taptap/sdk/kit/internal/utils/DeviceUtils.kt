// Stand-in for the TapTap SDK kit: screen size and dp conversion.
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.res.Resources

object DeviceUtils {
    /** The screen's width and height in pixels. */
    @JvmStatic
    fun getDeviceSize(context: Context): IntArray {
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}

fun getDip(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
