/*
 * Runs a share inside its own Activity. launchActivity puts the parameter into the intent, and
 * onCreate reads it back, picks the platform implementation from ShareManager and starts sharing.
 * Each outcome goes to ShareManager.handleShareResult before the activity finishes. Activity
 * results are forwarded to the implementation, and onResume ends the share as cancelled once
 * ShareManager has set its flag.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult

internal class ShareActivity : Activity() {

    private var shareImpl: AbsShare? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareImpl?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getParcelableExtra, while older versions use the
        // deprecated form with a safe cast, so a wrong type yields null.
        val param = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("shareParam", ISharePlatformParam::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("shareParam") as? ISharePlatformParam?
        }
        // A missing or unreadable parameter closes the activity without reporting any result.
        param ?: let {
            finish()
            return
        }
        shareImpl = ShareManager.getShareImpl(param.getPlatform())
        // Posted to the main looper, so the loading toast and the share begin only after onCreate
        // has returned.
        Handler(Looper.getMainLooper()).post {
            TDSToastManager.instance().showLoading(this)
            try {
                shareImpl?.share(this, param) { result ->
                    ShareManager.getInstance().handleShareResult(result)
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
        SimpleLocalBroadcastManager.getBroadCastManager(AbsShare.SHARE_BROADCAST_NAME).unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(AbsShare.SHARE_BROADCAST_NAME)
        shareImpl = null
        TDSToastManager.instance().dismiss()
    }

    override fun onResume() {
        super.onResume()
        // 若已标记回到前台时取消分享，则按取消处理并关闭页面
        ShareManager.getInstance().takeIf { share ->
            share.shouldCancelShareOnResume
        }?.let { share ->
            XDLogger.w("Share cancelled on resume")
            // The flag is cleared before reporting, so a later resume does not cancel a second
            // time.
            share.shouldCancelShareOnResume = false
            share.handleShareResult(ShareResult.Cancel)
            finish()
        }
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
