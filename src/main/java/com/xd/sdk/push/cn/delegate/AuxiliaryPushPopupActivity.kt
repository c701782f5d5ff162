/*
 * Turns a notification opened through the auxiliary channel into a launch of the app's own start
 * activity. The popup base class handles the incoming intent and calls onSysNoticeOpened,
 * onNotPushData or onParseFailed. onSysNoticeOpened packs the notification into a Bundle for the
 * launch intent, and onNewIntent forwards a re-delivered intent's extras the same way. Each
 * handler here ends with finish(), so the popup does not stay open.
 */
package com.xd.sdk.push.cn.delegate

import android.content.Intent
import android.os.Bundle
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils

/**
 * 辅助弹窗 Activity：接收辅助通道的通知点击，并把通知内容带给应用的启动页。
 */
internal class AuxiliaryPushPopupActivity : AndroidPopupActivity() {

    private fun startupLauncherActivity(extras: Bundle?) {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (extras != null) {
                intent.putExtras(extras)
            }
            startActivity(intent)
        } else {
            XDLogger.w("AuxiliaryPushPopupActivity startupLauncherActivity failed, getLaunchIntent for package: $packageName return intent is null")
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        startupLauncherActivity(intent?.extras)
    }

    override fun onSysNoticeOpened(title: String?, summary: String?, extraMap: Map<String, String>?) {
        XDLogger.i("AuxiliaryPushPopupActivity onSysNoticeOpened, title=$title, summary=$summary, extraMap=$extraMap")
        val bundle = Bundle()
        // This fixed marker is stored next to the content so the receiving activity can check
        // where the extras came from.
        bundle.putString("notification_type", "auxiliary_push")
        bundle.putString("title", title)
        bundle.putString("summary", summary)
        extraMap?.let {
            // The map is stored as one JSON string, and the key is left out entirely when the map
            // is null.
            bundle.putString("extraMap", GsonUtils.obj2Json(it))
        }
        startupLauncherActivity(bundle)
    }

    override fun onNotPushData(intent: Intent?) {
        super.onNotPushData(intent)
        finish()
    }

    override fun onParseFailed(intent: Intent?) {
        super.onParseFailed(intent)
        finish()
    }
}
