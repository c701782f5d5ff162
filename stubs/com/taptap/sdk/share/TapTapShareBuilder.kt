// Stand-in for the TapTap SDK share module (com.taptap.sdk.share): builds a post and hands it to
// the TapTap client as an ACTION_SEND intent. share answers 0 when the client took it, -1 when no
// client is installed and -2 when the installed client cannot take a share.
package com.taptap.sdk.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.share.utils.TapTapShareUtil

class TapTapShareBuilder {
    private var title = ""
    private var contents = ""
    private var hashtagIds = ""
    private var groupLabelId = ""
    private var footerImageUrls = ArrayList<Uri>()
    private var failUrl: String? = null

    fun addTitle(value: String) = apply { title = value }
    fun addContents(value: String) = apply { contents = value }
    fun addHashtagIds(value: String) = apply { hashtagIds = value }
    fun addGroupLabelId(value: String) = apply { groupLabelId = value }
    fun addFooterImageUrls(value: ArrayList<Uri>?) = apply { footerImageUrls = value ?: ArrayList() }
    fun addFailUrl(value: String) = apply { failUrl = value }

    fun build() = TapTapShare(this)

    class TapTapShare internal constructor(private val b: TapTapShareBuilder) {
        fun share(activity: Activity): Int {
            val pkg = TapTapShareUtil.installedClient(activity) ?: return -1
            val intent = Intent(if (b.footerImageUrls.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND)
                .setPackage(pkg)
                .setType(if (b.footerImageUrls.isEmpty()) "text/plain" else "image/*")
                .putExtra(Intent.EXTRA_TITLE, b.title)
                .putExtra(Intent.EXTRA_TEXT, b.contents)
                .putExtra("hashtag_ids", b.hashtagIds)
                .putExtra("group_label_id", b.groupLabelId)
                .putExtra("fail_url", b.failUrl)
            when (b.footerImageUrls.size) {
                0 -> Unit
                1 -> intent.putExtra(Intent.EXTRA_STREAM, b.footerImageUrls[0])
                else -> intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, b.footerImageUrls)
            }
            if (activity.packageManager.queryIntentActivities(intent, 0).isEmpty()) return -2
            activity.startActivity(intent)
            return 0
        }
    }
}
