/*
 * Normalizes hex colour strings into the #rrggbb or #aarrggbb forms by doubling shorthand digits
 * and moving alpha to the front.
 */
package com.xd.intl.web.kit

object ColorUtil {
    /**
     * A '#' is added if missing, and the total length then picks the case. For example, "f0a8"
     * becomes "#f0a8", which has length 5 and gives "#88ff00aa". Any other length throws
     * IllegalArgumentException, and the characters are never checked to be hex digits.
     */
    fun colorString2RgbaFormat(color: String): String {
        val colorWithOutPound = if (color.startsWith("#")) color else "#$color"

        return when (colorWithOutPound.length) {
            4 -> {
                // #rgb

                val r1 = colorWithOutPound.substring(1, 2)
                val g1 = colorWithOutPound.substring(2, 3)
                val b1 = colorWithOutPound.substring(3, 4)

                "#$r1$r1$g1$g1$b1$b1"
            }
            5 -> {
                // #rgba, expanded with alpha first

                val r1 = colorWithOutPound.substring(1, 2)
                val g1 = colorWithOutPound.substring(2, 3)
                val b1 = colorWithOutPound.substring(3, 4)
                val a1 = colorWithOutPound.substring(4, 5)

                "#$a1$a1$r1$r1$g1$g1$b1$b1"
            }
            7 -> {
                // #rrggbb

                colorWithOutPound
            }
            // The pairs are already in alpha-first order, so splitting and rejoining them returns
            // the same string.
            9 -> {
                // #aarrggbb

                val a8 = colorWithOutPound.substring(1, 3)
                val r8 = colorWithOutPound.substring(3, 5)
                val g8 = colorWithOutPound.substring(5, 7)
                val b8 = colorWithOutPound.substring(7, 9)

                "#$a8$r8$g8$b8"
            }
            else -> {
                throw IllegalArgumentException("Unknown color")
            }
        }
    }
}
