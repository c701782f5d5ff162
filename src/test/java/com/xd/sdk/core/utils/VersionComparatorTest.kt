package com.xd.sdk.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.ParseException

/**
 * The agreement dialog shows again only when the server's version is greater than the signed one
 * (graterThan), so the comparison must be numeric per part.
 */
@RunWith(RobolectricTestRunner::class)
class VersionComparatorTest {

    @Test
    fun comparesPartByPartAsNumbers() {
        assertTrue("1.10" graterThan "1.9")
        assertTrue("2.0" graterThan "1.99.99")
        assertTrue("1.0.1" graterThan "1.0")
        assertFalse("1.0" graterThan "1.0.0")
        assertFalse("1.2.3" graterThan "1.2.3")
        assertFalse("1.9" graterThan "1.10")
        assertEquals(0, Version("1.0").compareTo(Version("1.0.0")))
    }

    @Test
    fun emptyAndMalformedVersions() {
        // Nothing signed yet: any server version is newer; no server version is never newer.
        assertTrue("1" graterThan "")
        assertFalse("" graterThan "1")
        assertFalse("1.a" graterThan "1.0")
        assertFalse("1.0" graterThan "1..0")
        for (bad in listOf("", "1.", "v1", "1.0-beta")) {
            try {
                Version(bad)
                throw AssertionError("expected ParseException for '$bad'")
            } catch (e: ParseException) {
                // expected
            }
        }
    }
}
