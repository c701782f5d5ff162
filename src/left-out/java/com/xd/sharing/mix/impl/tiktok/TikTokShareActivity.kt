/*
 * Receives the share response that ShareApi delivers back to the app and relays it as a local
 * broadcast on one fixed channel. ShareApi parses the response from an intent. The same handler
 * runs from onCreate, onNewIntent and onResume, so a response is picked up however the activity is
 * reached. Once a response is found, it is classified, broadcast, and the activity finishes; with
 * none found, the activity stays open.
 */
package com.xd.sharing.mix.impl.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tiktok.open.sdk.share.ShareApi
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger

class TikTokShareActivity : Activity() {

    /**
     * The lazy initializer builds ShareApi on its first use, after the activity exists, with this
     * activity as its context.
     */
    private val shareApi: ShareApi by lazy { ShareApi(this) }

    private fun handleShareResponse(intent: Intent?) {
        val shareResponse = shareApi.getShareResponseFromIntent(
            intent
        )
        if (shareResponse != null) {
            XDLogger.i("TikTokShareActivity handleShareResponse: " + shareResponse)
            // There are three outcomes. Success broadcasts 0 with no data. Sub error codes 20013
            // and -2 both broadcast -1 with no data. Any other failure, including a null sub code,
            // broadcasts -2 with the code, the message and the extras as text.
            if (shareResponse.isSuccess) {
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                    .sendBroadcast(0, null)
            } else {
                val errorCode = shareResponse.subErrorCode
                if (errorCode != null && errorCode == 20013) {
                    SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                        .sendBroadcast(-1, null)
                } else if (errorCode != null && errorCode == -2) {
                    SimpleLocalBroadcastManager.getBroadCastManager(
                        "com.xd.sharing.mix.share.broadcast"
                    ).sendBroadcast(-1, null)
                } else {
                    SimpleLocalBroadcastManager.getBroadCastManager(
                        "com.xd.sharing.mix.share.broadcast"
                    ).sendBroadcast(
                        -2,
                        mapOf(
                            "errorCode" to shareResponse.subErrorCode,
                            "errorMsg" to shareResponse.errorMsg,
                            "extras" to shareResponse.extras?.toString()
                        )
                    )
                }
            }

            // finish is reached only when a response was parsed, so the activity stays open after
            // an intent with no response.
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
        handleShareResponse(intent)
    }

}
