/*
 * Hosts one platform share for ShareManager. launchActivity passes the parameter as an intent
 * extra. onCreate reads it back, picks the platform implementation and starts the share behind a
 * loading indicator, and the implementation's callback reports the result to ShareManager and
 * finishes. Activity results go to the implementation, and a pending cancel flag in ShareManager
 * ends the share on resume. onDestroy tears down the mix-share broadcast channel.
 */
package com.xd.sdk.sharing.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult

class ShareActivity : Activity() {

    /**
     * Set in onCreate from the decoded parameter's platform and cleared in onDestroy, so activity
     * results that arrive after destruction are dropped.
     */
    private var shareImpl: AbsShare? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareImpl?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and up use the typed getter; older releases read a plain Parcelable and cast it,
        // so an extra of another type also ends as null.
        val shareParam = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("shareParam", ISharePlatformParam::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("shareParam") as? ISharePlatformParam
        }
        if (shareParam == null) {
            finish()
            return
        }

        shareImpl = ShareManager.getShareImpl(shareParam.platform)
        // Posted so the share runs after onCreate returns rather than inside it.
        Handler(Looper.getMainLooper()).post {
            showLoading(this@ShareActivity)
            try {
                shareImpl?.share(this@ShareActivity, shareParam) { shareResult ->
                    ShareManager.getInstance().handleShareResult(shareResult)
                    finish()
                }
            } catch (e: NoClassDefFoundError) {
                XDLogger.w("share error: ${e.message}")
                ShareManager.getInstance().handleShareResult(
                    ShareResult.Failed(
                        -4,
                        "share error: ${e.message}"
                    )
                )
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast").unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager("com.xd.sharing.mix.share.broadcast")
        shareImpl = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reporting so a later resume does not cancel again.
        if (ShareManager.getInstance().shouldCancelShareOnResume) {
            XDLogger.w("Share cancelled on resume")
            ShareManager.getInstance().shouldCancelShareOnResume = false
            ShareManager.getInstance().handleShareResult(ShareResult.Cancel)
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        LoadingManager.dismissLoading()
    }

    companion object {
        @JvmStatic
        fun launchActivity(context: Context, param: ISharePlatformParam) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra("shareParam", param)
            context.startActivity(intent)
        }
    }
}
