/*
 * Visibility helpers that set the property only when it differs from the target value.
 */
package com.xd.sdk.common.base

import android.view.View

/**
 * 视图可见性
 */
fun View.gone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

fun View.invisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

fun View.visible() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}
