/*
 * FCM service that hands every message it receives to FcmHelper, which passes it on to the game's
 * callback.
 */
package com.xd.sdk.push.global.delegate

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.xd.sdk.push.global.utils.FcmHelper

/**
 * FCM 消息接收服务：应用在前台时，FCM 把消息交给这里，再由 FcmHelper 透传给游戏。
 */
internal class XDGFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        FcmHelper.onMessageReceived(message)
    }
}
