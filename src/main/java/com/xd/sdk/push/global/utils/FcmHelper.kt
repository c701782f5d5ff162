package com.xd.sdk.push.global.utils

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import io.reactivex.Single

/*
 * Firebase 消息推送帮助类
 */
object FcmHelper {

    /**
     * Holds only the most recently set callback. When it is null, received messages are logged
     * and then dropped.
     */
    private var notificationCallback: ((String, String, Map<String, String>) -> Unit)? = null

    /**
     * The FCM registration token of this app instance. A failed or empty token is an error with
     * code 60001.
     */
    fun getFcmToken(): Single<String> {
        return Single.create { emitter ->
            try {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    val token = if (task.isSuccessful) task.result else null
                    if (!token.isNullOrEmpty()) {
                        emitter.safeOnSuccess(token)
                    } else {
                        emitter.safeOnError(task.exception ?: XDGError(60001, "getFcmToken failed"))
                    }
                }
            } catch (ex: Throwable) {
                emitter.safeOnError(ex)
            }
        }
    }

    fun setNotificationCallback(callback: ((String, String, Map<String, String>) -> Unit)?) {
        notificationCallback = callback
    }

    /**
     * A message that FCM hands to the app (the app is in the foreground, so FCM shows nothing):
     * its title, body and data go to the callback; a missing title or body is empty.
     */
    fun onMessageReceived(message: RemoteMessage) {
        val title = message.notification?.title ?: ""
        val body = message.notification?.body ?: ""
        XDLogger.i("Notification Callback onMessageReceived: title=$title, body=$body, data=${message.data}")
        notificationCallback?.invoke(title, body, message.data)
    }
}
