package com.xd.sdk.common.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue
import com.xd.sdk.common.base.Lang
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil

/**
 * The SDK language and the resources read in it. init(lang) sets the language; strings are looked
 * up by name in a context whose locale is that language.
 */
object Res {

    /**
     * Language tag such as "zh_CN"; until init it follows the device.
     */
    @Volatile
    private var lang: String? = null

    @JvmStatic
    fun init(langType: Int) {
        lang = Lang.getLangTag(langType)
    }

    @JvmStatic
    fun getLang(): String = lang ?: Lang.getLangTag(Lang.AUTO)

    /**
     * A context whose resources resolve in the SDK language. A null context stands for the
     * application.
     */
    @JvmStatic
    fun wrapInLocalizedContext(context: Context?): Context {
        val base = context ?: LifeUtil.getApp()
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(Lang.toLocale(getLang()))
        return base.createConfigurationContext(configuration)
    }

    /**
     * The string resource of that name in the SDK language, formatted with args; the name itself
     * when no such string exists.
     */
    @JvmStatic
    fun getStringValue(context: Context?, name: String, vararg args: Any?): String {
        val localized = wrapInLocalizedContext(context)
        val id = localized.resources.getIdentifier(name, "string", localized.packageName)
        if (id == 0) {
            XDLogger.w("string resource not found: $name")
            return name
        }
        return if (args.isEmpty()) localized.getString(id) else localized.getString(id, *args)
    }

    @JvmStatic
    fun dip2px(context: Context?, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels

    private fun metrics(context: Context?): DisplayMetrics = (context ?: LifeUtil.getApp()).resources.displayMetrics
}
