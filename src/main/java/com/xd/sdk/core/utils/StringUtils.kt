package com.xd.sdk.core.utils

object StringUtils {

    /**
     * The number in the string, or 0.0 when it is null or not a number.
     */
    @JvmStatic
    fun toDouble(value: String?): Double = value?.trim()?.toDoubleOrNull() ?: 0.0
}
