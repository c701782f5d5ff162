/*
 * Normalizes a hex color string to #RRGGBB or #AARRGGBB, adding a missing '#', doubling short-form
 * digits and moving a trailing alpha to the front.
 */
package com.xd.sdk.web.kit

object ColorUtil {
    /*
    * #fff 变成 #ffffff，#RGBA / #RRGGBBAA 转为 #AARRGGBB
    *
    * */
    fun colorString2ARGBFormat(color: String): String {
        var c = color
        if (!c.startsWith("#")) {
            c = "#$c"
        }

        // Lengths include '#': "#fa0" becomes "#ffaa00", "#1234" becomes "#44112233", "#11223344"
        // becomes "#44112233".
        return if (c.length == 4) {
            val r = c[1]
            val g = c[2]
            val b = c[3]
            "#" + r + r + "" + g + g + "" + b + b
        } else if (c.length == 5) {
            val r = c[1]
            val g = c[2]
            val b = c[3]
            val a = c[4]
            "#" + a + a + "" + r + r + "" + g + g + "" + b + b
        } else if (c.length == 7) {
            c
        } else if (c.length == 9) {
            "#" + c.substring(7, 9) + c.substring(1, 3) + c.substring(3, 5) + c.substring(5, 7)
        } else {
            // Digits themselves are never validated.
            throw IllegalArgumentException("Unknown color")
        }
    }
}
