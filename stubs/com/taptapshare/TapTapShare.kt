// Stand-in for TapSDK 3's share (com.taptapshare): hands the post to the TapSDK 4 share
// stand-in, which sends it to the TapTap client.
package com.taptapshare

import android.app.Activity
import android.content.Context
import android.net.Uri

class TapTapShareBuilder {
    private val builder = com.taptap.sdk.share.TapTapShareBuilder()

    fun addTitle(value: String) = apply { builder.addTitle(value) }
    fun addContents(value: String) = apply { builder.addContents(value) }
    fun addHashtagIds(value: String) = apply { builder.addHashtagIds(value) }
    fun addGroupLabelId(value: String) = apply { builder.addGroupLabelId(value) }
    fun addFooterImageUrls(value: ArrayList<Uri>) = apply { builder.addFooterImageUrls(value) }
    fun addFailUrl(value: String) = apply { builder.addFailUrl(value) }
    fun build() = Share(builder.build())

    class Share internal constructor(private val share: com.taptap.sdk.share.TapTapShareBuilder.TapTapShare) {
        fun share(activity: Activity): Int = share.share(activity)
    }
}

object TapTapShareUtil {
    @JvmStatic
    fun checkTapTapInstall(context: Context): Boolean = com.taptap.sdk.share.utils.TapTapShareUtil.checkTapTapInstall(context)
}
