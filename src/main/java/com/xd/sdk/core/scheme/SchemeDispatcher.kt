package com.xd.sdk.core.scheme

import android.app.Activity
import android.net.Uri
import com.xd.sdk.core.log.XDLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands a scheme uri that reached SchemeDispatcherActivity to the first registered handler that
 * can handle it, in registration order.
 */
object SchemeDispatcher {

    const val ERROR_NO_HANDLER = -1

    private val handlers = CopyOnWriteArrayList<SchemeHandler>()

    /**
     * A handler registered twice is kept once.
     */
    @JvmStatic
    fun registerHandler(handler: SchemeHandler) {
        handlers.addIfAbsent(handler)
    }

    @JvmStatic
    fun dispatch(activity: Activity, uri: Uri): SchemeResult {
        val handler = handlers.firstOrNull { it.canHandle(uri) }
        if (handler == null) {
            XDLogger.w("SchemeDispatcher no handler for uri: $uri")
            return SchemeResult.Error(ERROR_NO_HANDLER, "no handler for uri: $uri")
        }
        return handler.handle(activity, uri)
    }
}
