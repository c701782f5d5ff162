/*
 * Gives each display orientation an integer code and maps codes back to constants.
 */
package com.taptap.sdk.moment.model

/**
 * 显示方向
 *
 */
enum class Orientation {
    LANDSCAPE {
        override val value: Int
            get() = 0
    },
    PORTRAIT {
        override val value: Int
            get() = 1
    },
    ;

    abstract val value: Int

    companion object {
        @JvmStatic
        fun from(value: Int): Orientation =
            Orientation.values().associateBy { it.value }[value]
                ?: error("can not find Orientation by value $value")
    }
}
