/*
 * Infix check that one version string is strictly newer than another: an empty receiver gives
 * false, an empty other gives true, and a ParseException is logged and gives false.
 */
package com.xd.sdk.core.utils

import com.xd.sdk.core.log.XDLogger
import java.text.ParseException

infix fun String.graterThan(other: String): Boolean {
    if (this.isEmpty()) {
        return false
    }
    if (other.isEmpty()) {
        return true
    }
    val compareResult: Int
    try {
        val me = Version(this)
        val otherVersion = Version(other)
        compareResult = me.compareTo(otherVersion)
    } catch (e: ParseException) {
        XDLogger.w("parse version failed, me: $this, other: $other")
        return false
    }
    return compareResult > 0
}
