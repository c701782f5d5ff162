package com.xd.sdk.common.entities

/** Action types posted from the web page to the native side. */
@Retention(AnnotationRetention.SOURCE)
annotation class WebActionType {
    /**
     * Plain Int values; SOURCE retention means nothing checks them at runtime.
     */
    companion object {
        const val CLOSE = 0
        const val MESSAGE = 1
    }
}
