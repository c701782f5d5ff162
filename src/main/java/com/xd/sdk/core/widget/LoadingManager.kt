/*
 * Keeps one process-wide loading dialog and controls it from any thread: show and dismiss work
 * directly on the main thread, or post to a main-looper handler from other threads. Each show
 * cancels any pending show and timeout, then schedules its own timeout that dismisses the dialog.
 * Both pending runnables are kept in fields, and each checks under the manager's lock that it is
 * still the current one, so a stale post does nothing.
 */
package com.xd.sdk.core.widget

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.xd.sdk.core.log.XDLogger

class LoadingManager private constructor() {

    private var loadingDialog: LoadingDialog? = null

    private val _handler = Handler(Looper.getMainLooper())
    private var timeoutRunnable: Runnable? = null
    private var currentShowRunnable: Runnable? = null


    /**
     * The reference is cleared only when dismissing succeeds; a failure is logged, not thrown.
     */
    private fun dismissDialog() {
        runCatching {
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        }.onFailure { 
            XDLogger.w("dismissLoading error: ${it}")
        }
    }
    
    @Synchronized
    internal fun dismiss() {
        timeoutRunnable?.let {
            _handler.removeCallbacks(it)
            timeoutRunnable = null
        }
        val pendingShow = currentShowRunnable
        if (pendingShow != null) {
            _handler.removeCallbacks(pendingShow)
            currentShowRunnable = null
        }
        // Off the main thread the dismissal is posted, because the dialog fragment must be
        // dismissed on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissDialog()
            return
        }
        _handler.post {
            dismissDialog()
        }
    }
    
    @Synchronized
    internal fun show(activity: Activity?, timeoutMs: Long = DEFAULT_TIMEOUT_MS) {
        // A null or finishing activity leaves any current dialog and timeout untouched.
        if (activity == null || activity.isFinishing) return
        
        timeoutRunnable?.let {
            _handler.removeCallbacks(it)
            timeoutRunnable = null
        }
        currentShowRunnable?.let {
            _handler.removeCallbacks(it)
        }

        val showRunnable = object : Runnable {
            override fun run() {
                synchronized(this@LoadingManager) {
                    // Drops a show that was superseded after it had already been dequeued; e.g.
                    // two background calls post A, then B, and if A still runs it finds B current
                    // and returns.
                    if (currentShowRunnable !== this) return
                    currentShowRunnable = null
                    if (activity.isFinishing || activity.isDestroyed) {
                        return
                    }
                    // Any earlier dialog is dismissed first, so at most one stays referenced.
                    dismissDialog()
                    loadingDialog = LoadingDialog.newInstance().also { dialog ->
                        runCatching {
                            dialog.show(activity.fragmentManager, "LoadingDialog")
                        }.onFailure {
                            XDLogger.w("showLoading error: $it")
                        }
                    }
                }
            }
        }
        currentShowRunnable = showRunnable
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showRunnable.run()
        } else {
            _handler.post(showRunnable)
        }
        
        val newTimeoutRunnable = object : Runnable {
            override fun run() {
                synchronized(this@LoadingManager) {
                    // Only the newest timeout dismisses; e.g. a show at 0 s and another at 5 s
                    // leave a single dismissal at 20 s with the default 15000 ms.
                    if (timeoutRunnable === this) dismiss()
                }
            }
        }
        _handler.postDelayed(newTimeoutRunnable, timeoutMs)
        timeoutRunnable = newTimeoutRunnable
    }

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 15 * 1000L  // 15秒超时
        @Volatile
        private var instance: LoadingManager? = null
        
        private fun getInstance(): LoadingManager = instance ?: synchronized(LoadingManager::class) {
            instance ?: LoadingManager().also { instance = it }
        }
        
        @JvmStatic
        fun dismissLoading() {
            getInstance().dismiss()
        }
        @JvmStatic
        @JvmOverloads
        fun showLoading(activity: Activity?, timeoutMs: Long = DEFAULT_TIMEOUT_MS) {
            getInstance().show(activity, timeoutMs)
        }
    }
}

/**
 * The same as LoadingManager.showLoading(activity), with the default 15 s timeout.
 */
fun showLoading(activity: Activity?) {
    LoadingManager.showLoading(activity)
}
