/*
 * Screen size, unit conversion and text-coloring helpers. Conversions round to the nearest integer
 * by adding 0.5 before truncating. Overloads without a context use Resources.getSystem() metrics;
 * those taking a context use that context's resources.
 */
package com.xd.sdk.core.utils

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

object UIUtils {

    /**
     * Reads the height from the application context's default display. If the service is missing
     * or not a WindowManager, the safe cast yields null and resource display metrics are used
     * instead.
     */
    fun getScreenHeight(context: Context = LifeUtil.getApp()): Int {
        val wm = context.applicationContext.getSystemService(
            Context.WINDOW_SERVICE
        ) as? WindowManager
        return if (wm != null) {
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)
            outMetrics.heightPixels
        } else {
            context.applicationContext.resources.displayMetrics.heightPixels
        }
    }

    /**
     * Same lookup and fallback as getScreenHeight, returning widthPixels.
     */
    fun getScreenWidth(context: Context = LifeUtil.getApp()): Int {
        val wm = context.applicationContext.getSystemService(
            Context.WINDOW_SERVICE
        ) as? WindowManager
        return if (wm != null) {
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)
            outMetrics.widthPixels
        } else {
            context.applicationContext.resources.displayMetrics.widthPixels
        }
    }

    /**
     * Example: 8dp at density 2.75 is 22 + 0.5 = 22.5, truncated to 22px.
     */
    fun dp2px(dpValue: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    /**
     * Example: 55px at density 2.75 is 20 + 0.5, truncated to 20dp.
     */
    fun px2dp(pxValue: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (pxValue / metrics.density + 0.5f).toInt()
    }

    /**
     * scaledDensity includes the user's font scale, so sp results differ from dp ones when the
     * font size is changed.
     */
    fun px2sp(pxValue: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (pxValue / metrics.scaledDensity + 0.5f).toInt()
    }

    fun sp2px(spValue: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (spValue * metrics.scaledDensity + 0.5f).toInt()
    }

    fun dp2px(context: Context, dpValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    fun px2dp(context: Context, pxValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (pxValue / metrics.density + 0.5f).toInt()
    }

    fun px2sp(context: Context, pxValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (pxValue / metrics.scaledDensity + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (spValue * metrics.scaledDensity + 0.5f).toInt()
    }

    /**
     * Colors only the first occurrence of matchText; for example, content Hello World with match
     * World gets a span from 6 to 11. Null or empty inputs return an empty SpannableString, and no
     * match returns an uncolored copy.
     */
    fun generateForegroundColorSpanned(content: CharSequence?, matchText: String?, @ColorRes colorResId: Int): Spanned {
        if (content.isNullOrEmpty() || matchText.isNullOrEmpty()) {
            return SpannableString("")
        }
        val ss = SpannableString(content)
        if (content.contains(matchText)) {
            val startIndex = content.indexOf(matchText)
            val endIndex = startIndex + matchText.length
            // True whenever matchText was found, since its length is at least one.
            if (startIndex in 0 until endIndex) {
                // The color is resolved against LifeUtil.getApp() resources, not a caller context;
                // any failure leaves the text uncolored.
                try {
                    ss.setSpan(
                        ForegroundColorSpan(
                            ResourcesCompat.getColor(
                                LifeUtil.getApp().resources,
                                colorResId,
                                null
                            )
                        ),
                        startIndex,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                    // Ignore exception
                }
            }
        }
        return ss
    }

}
