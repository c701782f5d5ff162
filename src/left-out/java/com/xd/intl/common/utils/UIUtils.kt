/*
 * Converts between dp, sp and px, reads the screen size and builds a colored span. The
 * one-argument converters use the system Resources' metrics, while the Context overloads use that
 * context's resources. All converters round by adding 0.5 before truncating to Int. Screen size
 * prefers the default display's metrics from the WindowManager and falls back to the resources'
 * metrics when none is returned.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat

object UIUtils {
    /**
     * The default context comes from LifeUtil.getApp(); both lookups go through
     * applicationContext, and the result is the default display's width in pixels.
     */
    fun getScreenWidth(context: Context = LifeUtil.getApp()): Int {
        val wm: WindowManager? = context.applicationContext.getSystemService(Context.WINDOW_SERVICE)
                as? WindowManager
        val dm = if (wm != null) {
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            metrics
        } else {
            context.applicationContext.resources.displayMetrics
        }
        return dm.widthPixels
    }

    /**
     * Same lookup as getScreenWidth, but returns heightPixels.
     */
    fun getScreenHeight(context: Context = LifeUtil.getApp()): Int {
        val wm: WindowManager? = context.applicationContext.getSystemService(Context.WINDOW_SERVICE)
                as? WindowManager
        val dm = if (wm != null) {
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            metrics
        } else {
            context.applicationContext.resources.displayMetrics
        }
        return dm.heightPixels
    }

    fun dp2px(dpValue: Float): Int {
        // At density 1.5, 7dp gives 10.5 + 0.5 = 11.0, so 11px; adding 0.5 before toInt rounds
        // positive values half up.
        return (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    fun px2dp(pxValue: Float): Int {
        return (pxValue / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    fun px2sp(pxValue: Float): Int {
        // scaledDensity includes the user's font scale, so sp results differ from dp results when
        // the system font size is changed.
        return (pxValue / Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
    }

    fun sp2px(spValue: Float): Int {
        return (spValue * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
    }

    fun dp2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun px2dp(context: Context, pxValue: Float): Int {
        return (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun px2sp(context: Context, pxValue: Float): Int {
        return (pxValue / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        return (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }

    /**
     * Colors only the first occurrence of keyMsg. Null or empty input gives an empty
     * SpannableString, and text without keyMsg comes back unstyled. For "Pay now" and "now", index
     * 4 and end 7 are colored.
     */
    fun generateForegroundColorSpanned(fullMsg:CharSequence?, keyMsg:String?, colorStyle: Int): Spanned {
        //构造一个 SpannableString 来添加 Span
        if (fullMsg.isNullOrEmpty() || keyMsg.isNullOrEmpty()) {
            return SpannableString("")
        }
        val builder = SpannableString(fullMsg)
        if (!fullMsg.contains(keyMsg)) {
            return builder
        }
        val index = fullMsg.indexOf(keyMsg)
        val end = keyMsg.length+index
        if (index<0||index>=end) {
            return builder
        }
        // colorStyle is a color resource id resolved against the app's resources; if that fails,
        // the text is returned without the span.
        try {
            builder.setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        LifeUtil.getApp().resources, colorStyle, null)
                ),
                index,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            //防止 color 不存在的情况下导致崩溃
        }
        return builder
    }


}
