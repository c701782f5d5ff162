package com.xd.sdk.core.utils

import android.net.Uri

object HttpUtils {

    /**
     * The uri with each parameter appended to its query, in the map's order. Parameters already in
     * the uri stay.
     */
    @JvmStatic
    fun buildUri(uri: Uri, params: Map<String, String>): Uri {
        val builder = uri.buildUpon()
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build()
    }
}
