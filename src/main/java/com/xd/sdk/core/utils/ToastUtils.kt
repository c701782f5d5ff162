/*
 * Shows toasts from a string resource or from text, optionally run through String.format with
 * arguments. Each public entry point checks the context, builds the text and logs any exception
 * instead of throwing. It then hands off to show, which posts to the main looper. There a new
 * Toast is stored in the shared _mToast, given a centered TextView with the tds_toast background,
 * and shown. On API 25 the toast view's context is first swapped for a wrapper whose window
 * manager logs failures in addView instead of letting them propagate.
 */
package com.xd.sdk.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Region
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.xd.sdk.core.R
import com.xd.sdk.core.log.XDLogger

object ToastUtils {

    /**
     * Main-looper handler, so toasts are created and shown on the UI thread whichever thread calls
     * in.
     */
    private val HANDLER = Handler(Looper.getMainLooper())

    /**
     * Toast most recently built by show; it is written only inside the posted runnable and read by
     * setupToastStyle and showToast in that same runnable.
     */
    private var _mToast: Toast? = null

    /**
     * Computed once, on first use, from system density; for example 20dp at density 2.75 is 55 +
     * 0.5, truncated to 55px.
     */
    private val paddingHorizontalValue by lazy { UIUtils.dp2px( 20f) }

    private val paddingVerticalValue by lazy { UIUtils.dp2px( 8f) }

    private fun cancel() {
        _mToast?.cancel()
    }

    /**
     * Replaces the toast's default view with a white 14dp TextView capped at 320dp wide, and
     * centers the toast on screen; does nothing if no toast has been built yet.
     */
    private fun setupToastStyle(context: Context, text: CharSequence?) {
        _mToast?.let { toast ->
            val textView = TextView(context).apply {
                this.text = text
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.tds_toast)
                setPaddingRelative(
                    paddingHorizontalValue,
                    paddingVerticalValue,
                    paddingHorizontalValue,
                    paddingVerticalValue
                )
                maxWidth = UIUtils.dp2px( 320f)
                gravity = Gravity.CENTER
            }
            toast.view = textView
            toast.setGravity(Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Null or empty text returns before anything is posted. Inside the runnable the order matters:
     * _mToast must be assigned before setupToastStyle and showToast read it.
     */
    private fun show(context: Context, text: CharSequence?, duration: Int) {
        if (text.isNullOrEmpty()) {
            return
        }
        HANDLER.post {
            _mToast = Toast.makeText(context, text, duration)
            setupToastStyle(context, text)
            showToast(context)
        }
    }

    /**
     * String.format runs even when there are no args, so %% in the resource becomes %. A bad
     * pattern or a missing resource is logged rather than thrown.
     */
    @JvmStatic
    @SuppressLint("ShowToast")
    fun showLong(context: Context?, @StringRes resId: Int, vararg args: Any) {
        context ?: run {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        try {
            val str = if (args.isEmpty()) {
                String.format(context.resources.getText(resId).toString())
            } else {
                String.format(context.resources.getText(resId).toString(), *args)
            }
            show(context, str, Toast.LENGTH_LONG)
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    /**
     * Same flow as the resource-based showLong, but with LENGTH_SHORT.
     */
    @JvmStatic
    @SuppressLint("ShowToast")
    fun showShort(context: Context?, @StringRes resId: Int, vararg args: Any) {
        context ?: run {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        try {
            val str = if (args.isEmpty()) {
                String.format(context.resources.getText(resId).toString())
            } else {
                String.format(context.resources.getText(resId).toString(), *args)
            }
            show(context, str, Toast.LENGTH_SHORT)
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    @SuppressLint("ShowToast")
    private fun showToast(context: Context) {
        _mToast?.let { ut ->
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                try {
                    val field = View::class.java.getDeclaredField("mContext")
                    field.isAccessible = true
                    field.set(ut.view, ApplicationContextWrapper4Api25(context))
                } catch (e: Throwable) {
                    XDLogger.w("ToastUtils: [showToast] $e")
                }
            }
            ut.show()
        }
    }

    /**
     * With no args the text is shown exactly as given, with no format pass; with args,
     * text.toString() is used as the format pattern.
     */
    @JvmStatic
    @SuppressLint("ShowToast")
    fun showLong(context: Context?, text: CharSequence?, vararg args: Any) {
        context ?: run {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        try {
            if (0 == args.size) {
                show(context, text, Toast.LENGTH_LONG)
            } else {
                show(context, String.format(text.toString(), *args), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    @JvmStatic
    @SuppressLint("ShowToast")
    fun showShort(context: Context?, text: CharSequence?, vararg args: Any) {
        context ?: run {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        try {
            if (0 == args.size) {
                show(context, text, Toast.LENGTH_SHORT)
            } else {
                show(context, String.format(text.toString(), *args), Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    /**
     * Context wrapper that returns a WindowManagerWrapper for WINDOW_SERVICE and delegates every
     * other service lookup to the wrapped context.
     */
    class ApplicationContextWrapper4Api25(private val context: Context) :
        ContextWrapper(context) {
        override fun getApplicationContext(): Context = context.applicationContext

        override fun getSystemService(name: String): Any? {
            return if (Context.WINDOW_SERVICE == name) {
                // baseContext is the context passed to the constructor, so the real window manager
                // comes from it.
                val wm = baseContext.getSystemService(name) as WindowManager
                WindowManagerWrapper(wm)
            } else {
                super.getSystemService(name)
            }
        }

        /**
         * Passes every WindowManager call through to base. Only addView catches: BadTokenException
         * and any other Throwable are logged, so a failed toast window does not reach the caller.
         */
        private inner class WindowManagerWrapper(private val base: WindowManager) : WindowManager {

            override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
                try {
                    base.addView(view, params)
                } catch (e: WindowManager.BadTokenException) {
                    XDLogger.e("WindowManagerWrapper: ${e.message}")
                } catch (e: Throwable) {
                    XDLogger.e("WindowManagerWrapper: [addView] ${e.message}")
                }
            }

            override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
                base.updateViewLayout(view, params)
            }

            override fun removeView(view: View?) {
                base.removeView(view)
            }

            @Deprecated("Deprecated in Java")
            override fun getDefaultDisplay(): Display = base.defaultDisplay

            override fun removeViewImmediate(view: View?) {
                base.removeViewImmediate(view)
            }

            override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver?, deviceId: Int) {
                base.requestAppKeyboardShortcuts(receiver, deviceId)
            }

            override fun getCurrentImeTouchRegion(): Region = base.currentImeTouchRegion
        }
    }
}
