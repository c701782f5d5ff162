/*
 * Receives TikTok share responses, parses them with ShareApi and reports the outcome on the
 * "com.xd.sharing.mix.share.broadcast" local channel. The channel carries code 0 for success, -1
 * for a cancel, and -2 with an error map for a failure. The activity closes itself only after a
 * response has been parsed.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tiktok.open.sdk.share.ShareApi
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

internal class TikTokShareActivity : Activity() {
    /**
     * Lazy, so ShareApi is created on first use, after the activity exists, rather than during
     * construction.
     */
    private val shareApi: ShareApi by lazy {
        ShareApi(this)
    }

    private fun handleShareResponse(intent: Intent?) {
        val shareResponse = shareApi.getShareResponseFromIntent(intent)
        // An intent with no share response leaves the activity open and sends nothing.
        if (shareResponse != null) {
            XDLogger.i("TikTokShareActivity handleShareResponse: $shareResponse")
            if (shareResponse.isSuccess) {
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast").sendBroadcast(0, null)
            } else {
                when (shareResponse.subErrorCode) {
                    // These sub error codes are reported as a cancel
                    20013,
                    -2 -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast").sendBroadcast(-1, null)
                    }
                    else -> {
                        // The map carries the sub error code, the message and the extras as text,
                        // which may be null.
                        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast").sendBroadcast(
                            -2,
                            mapOf(
                                "errorCode" to shareResponse.subErrorCode,
                                "errorMsg" to shareResponse.errorMsg,
                                "extras" to shareResponse.extras?.toString(),
                            )
                        )
                    }
                }
            }
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleShareResponse(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleShareResponse(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reads getIntent(), which onNewIntent above does not replace, so this parses the intent
        // the activity was started or last set with.
        handleShareResponse(intent)
    }
}
