package com.xd.sdk.core.utils

import java.text.ParseException

/**
 * A dotted version such as "1.10.2", compared part by part as numbers, so "1.10" is greater than
 * "1.9". Missing parts count as 0, so "1.0" equals "1.0.0". Anything but digits separated by dots
 * throws ParseException.
 */
class Version @Throws(ParseException::class) constructor(version: String) : Comparable<Version> {

    private val parts: List<Long>

    init {
        if (version.isEmpty()) {
            throw ParseException("empty version", 0)
        }
        var offset = 0
        parts = version.split(".").map { part ->
            val number = part.takeIf { p -> p.isNotEmpty() && p.all { it in '0'..'9' } }?.toLongOrNull()
                ?: throw ParseException("invalid version: $version", offset)
            offset += part.length + 1
            number
        }
    }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val result = parts.getOrElse(i) { 0L }.compareTo(other.parts.getOrElse(i) { 0L })
            if (result != 0) {
                return result
            }
        }
        return 0
    }
}
