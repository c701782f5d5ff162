package com.xd.sdk.common.base

import java.util.Locale

/**
 * The SDK languages: the @Language int that the game passes (XDGCommon.setLanguage) and the
 * language tag that Res keeps and sends (sdkLang, Accept-Language).
 */
object Lang {
    const val AUTO = -1
    const val ZH_CN = 0
    const val ZH_TW = 1
    const val EN = 2
    const val TH = 3
    const val ID = 4
    const val KR = 5
    const val JP = 6
    const val DE = 7
    const val FR = 8
    const val PT = 9
    const val ES = 10
    const val TR = 11
    const val RU = 12
    const val VI = 13

    /**
     * Tag of each language, indexed by its type.
     */
    private val TAGS = arrayOf(
        "zh_CN", "zh_TW", "en_US", "th_TH", "id_ID", "ko_KR", "ja_JP",
        "de_DE", "fr_FR", "pt_BR", "es_ES", "tr_TR", "ru_RU", "vi_VN"
    )

    /**
     * The tag of a language type; AUTO and unknown types follow the device locale.
     */
    @JvmStatic
    fun getLangTag(langType: Int): String = TAGS.getOrNull(langType) ?: getLangTag(getLangTypeOfLocale(Locale.getDefault()))

    /**
     * The type of a tag, or AUTO for a tag that is not an SDK language.
     */
    @JvmStatic
    fun getLangType(langTag: String?): Int = TAGS.indexOf(langTag).takeIf { it >= 0 } ?: AUTO

    /**
     * The SDK language closest to a locale: Chinese by script or region, others by language, and
     * English when none matches.
     */
    @JvmStatic
    fun getLangTypeOfLocale(locale: Locale): Int {
        val language = locale.language
        if (language == "zh") {
            val traditional = locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO")
            return if (traditional) ZH_TW else ZH_CN
        }
        // Old Java locales name Indonesian "in".
        val normalized = if (language == "in") "id" else language
        return TAGS.indexOfFirst { it.substringBefore('_') == normalized }.takeIf { it >= 0 } ?: EN
    }

    /**
     * The Locale of a tag, e.g. "zh_TW" gives zh-TW.
     */
    @JvmStatic
    fun toLocale(langTag: String): Locale = Locale(langTag.substringBefore('_'), langTag.substringAfter('_', ""))
}
