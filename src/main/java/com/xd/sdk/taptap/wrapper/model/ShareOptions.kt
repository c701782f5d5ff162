/*
 * Share request fields, all nullable and defaulting to null, so callers set only the parts they
 * share.
 */
package com.xd.sdk.taptap.wrapper.model

import android.net.Uri
import java.util.ArrayList

data class ShareOptions(
    val title: String? = null,
    val contents: String? = null,
    val hashtagIds: String? = null,
    val appId: String? = null,
    val groupLabelId: String? = null,
    val footerImageUrls: ArrayList<Uri>? = null,
    val failUrl: String? = null,
)
