/*
 * Adds an infix graterThan that compares version strings through Version and treats empty or
 * unparsable input as not greater.
 */
package com.xd.intl.common.utils

import java.text.ParseException

infix fun String.graterThan(other: String): Boolean {
    if (this.isEmpty()) {
        // me少于other 返回false
        return false
    }
    if (other.isEmpty()) {
        return true
    }
    val iRet = try {
        Version(this).compareTo(Version(other))
    } catch (e: ParseException) {
        XDLogger.w("parse version failed, me: $this, other: $other")
        return false
    }
    return iRet > 0
}
