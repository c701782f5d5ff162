package com.xd.sdk.core.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationUtility {

    /**
     * The id of the channel that push notifications are posted on.
     */
    const val PUSH_CHANNEL_ID = "xd_push_channel"

    /**
     * Creates, or renames, the push channel on Android 8 and later; earlier versions have no
     * channels.
     */
    @JvmStatic
    fun createNotificationChannelAboveOreo(context: Context, channelName: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannel(
            NotificationChannel(PUSH_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}
