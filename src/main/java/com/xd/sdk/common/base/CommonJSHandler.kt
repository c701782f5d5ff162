/*
 * Moves JavaScript-to-native calls onto the main thread. sendJSMethodInvokeData posts the JSON
 * string as a message, and handleMessage later hands it to the weakly held ICommonMessageHandler,
 * so the queue does not keep that handler alive.
 */
package com.xd.sdk.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.xd.sdk.core.log.XDLogger
import java.lang.ref.WeakReference

/**
 * js调用java时的消息，在主线程中分发处理
 *
 */
class CommonJSHandler<T>( reference: T) : Handler(Looper.getMainLooper()) where T : ICommonMessageHandler {

    companion object {
        private const val MSG_WHAT = 1
    }

    /**
     * 传参弱引用，要判断为null
     */
    private val weakReference: WeakReference<T> = WeakReference(reference)

    /**
     * Passing null to removeCallbacksAndMessages removes every pending message, whatever its
     * token.
     */
    fun release(){
        removeCallbacksAndMessages(null)
    }

    fun sendJSMethodInvokeData(jsonStr: String?){
        val msg = Message.obtain()
        msg.what = MSG_WHAT
        msg.obj = jsonStr
        sendMessage(msg)
    }

    override fun handleMessage(msg: Message) {
        // If the handler has already been collected, the queued message is dropped silently.
        val handler = weakReference.get() ?: return

        when(msg.what){
            MSG_WHAT -> {
                //处理sendJSMethodInvokeData 传入的数据
                try {
                    // A non-String obj becomes null instead of throwing, and exceptions from the
                    // handler are logged, not rethrown.
                    val jsonSt = msg.obj as? String
                    handler.onJSJsonDataCall(jsonSt)
                }catch (e: Exception){
                    XDLogger.e("call Message result error: ${e.message}")
                }
            }
            else -> {
                XDLogger.w("handle js Message: unknown message what = ${msg.what}")
            }
        }
    }

}
