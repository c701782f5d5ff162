/*
 * Main-thread relay for JSON strings coming from JavaScript. sendJSMethodInvokeData posts a
 * message from any thread, and handleMessage hands its string to the weakly held
 * ICommonMessageHandler. Call release when the owner goes away to drop anything still queued.
 */
package com.xd.intl.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.xd.intl.common.utils.XDLogger
import java.lang.ref.WeakReference

class CommonJSHandler<T : ICommonMessageHandler>(reference: T) : Handler(Looper.getMainLooper()) {

    companion object {
        private const val MSG_WHAT = 1
    }

    /**
     * Weak, so queued messages do not keep the receiver alive; once it is collected, messages are
     * silently dropped.
     */
    private val weakReference = WeakReference(reference)

    override fun handleMessage(msg: Message) {
        val handler = weakReference.get()
        if(handler == null)
            return

        when (msg.what) {
            MSG_WHAT -> {
                try {
                    // A non-String obj arrives as null; exceptions thrown by the receiver are
                    // logged, not propagated.
                    handler.onJSJsonDataCall(msg.obj as? String)
                } catch (e: Exception) {
                    XDLogger.e("call Message result error: ${e.message}")
                }
            }
            else -> XDLogger.w("handle js Message: unknown message what = ${msg.what}")
        }
    }

    fun release() {
        // A null token removes every pending message and callback on this handler.
        this.removeCallbacksAndMessages(null)
    }

    fun sendJSMethodInvokeData(data: String?) {
        val message = Message.obtain()
        message.what = MSG_WHAT
        message.obj = data
        this.sendMessage(message)
    }
}
