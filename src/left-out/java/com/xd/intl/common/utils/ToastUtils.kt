/*
 * Shows styled toasts from any thread. The public showShort/showLong overloads take a string
 * resource, or a CharSequence with optional format arguments, and pass the text to show. show
 * posts to the main-thread handler, which creates a Toast into the shared _mToast field. It then
 * swaps the toast's view for a centered white TextView on a drawable and calls showToast. On API
 * 25, showToast points the toast view's context at ApplicationContextWrapper4Api25, whose window
 * manager logs addView failures instead of throwing them.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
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
import com.xd.intl.common.R
import java.lang.reflect.Field
import kotlin.jvm.JvmStatic

object ToastUtils {
    /**
     * Holds the most recently created toast; show writes it inside the posted runnable, so each
     * new toast replaces the reference to the previous one.
     */
    private var _mToast: Toast? = null
    /**
     * Bound to the main looper, so toasts are built and shown on the UI thread whatever thread the
     * caller is on.
     */
    private val HANDLER: Handler = Handler(Looper.getMainLooper())
    private const val PADDING_HORIZONTAL = 20F
    private const val PADDING_VERTICAL = 8F
    private const val MAX_WIDTH = 320F
    /**
     * Computed lazily on the first toast; at density 2.75, 20dp becomes 55px and 8dp becomes 22px
     * through UIUtils.dp2px rounding.
     */
    private val paddingHorizontalValue by lazy { UIUtils.dp2px(PADDING_HORIZONTAL) }
    private val paddingVerticalValue by lazy { UIUtils.dp2px(PADDING_VERTICAL) }
    private fun cancel() {
        _mToast?.cancel()
    }
    /**
     * Does nothing when _mToast is null; it must run after makeText and before showToast, because
     * showToast works on the view that this method installs.
     */
    private fun setupToastStyle(context: Context, string: CharSequence?) {
        _mToast?.let { toast ->
            val toastTextView = TextView(context)
            toastTextView.text = string
            toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
            toastTextView.setTextColor(Color.WHITE)
            toastTextView.setBackgroundResource(R.drawable.tds_toast)
            toastTextView.setPaddingRelative(
                paddingHorizontalValue,
                paddingVerticalValue,
                paddingHorizontalValue,
                paddingVerticalValue
            )
            // Caps the width at 320dp (880px at density 2.75), so long text wraps instead of
            // spanning the screen.
            toastTextView.maxWidth = UIUtils.dp2px(MAX_WIDTH)
            toastTextView.gravity = Gravity.CENTER
            toast.view = toastTextView
            toast.setGravity(Gravity.CENTER, 0, 0)
        }
    }
    /**
     * Null or empty text is dropped without logging; the toast is created inside the posted
     * runnable, so makeText always runs on the main looper.
     */
    private fun show(context: Context, string: CharSequence?, duration: Int) {
        string?.let {
            if (it.isNotEmpty()) {
                HANDLER.post {
                    _mToast = Toast.makeText(context, string, duration)
                    setupToastStyle(context, string)
                    showToast(context)
                }
            }
        }
    }
    private fun showToast(context: Context) {
        _mToast?.let { toast ->
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                try {
                    val field: Field = View::class.java.getDeclaredField("mContext")
                    field.isAccessible = true
                    field[toast.view] = ApplicationContextWrapper4Api25(context)
                } catch (throwable: Throwable) {
                    XDLogger.w("ToastUtils: [showToast] $throwable")
                }
            }
            toast.show()
        }
    }

    /**
     * Toast
     *
     * @param context The context
     * @param resId   The String resource id
     */
    @JvmStatic
    fun showLong(context: Context?, @StringRes resId: Int, vararg args: Any) {
        if (context == null) {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        // String.format runs even without arguments, so a "%%" in the resource text still becomes
        // "%". A malformed pattern or a missing resource throws, and the exception is caught and
        // logged below.
        try {
            if (args.isEmpty()) {
                show(context, String.format(context.resources.getText(resId).toString(), *arrayOf()), Toast.LENGTH_LONG)
            } else {
                show(
                    context,
                    String.format(context.resources.getText(resId).toString(), *args),
                    Toast.LENGTH_LONG
                )
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    /**
     * Toast
     *
     * @param context The context
     * @param resId   The String resource id
     */
    @JvmStatic
    fun showShort(context: Context?, @StringRes resId: Int, vararg args: Any) {
        if (context == null) {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        // Resolves the text the same way as the resId showLong; only the duration differs.
        try {
            if (args.isEmpty()) {
                show(context, String.format(context.resources.getText(resId).toString(), *arrayOf()), Toast.LENGTH_SHORT)
            } else {
                show(
                    context,
                    String.format(context.resources.getText(resId).toString(), *args),
                    Toast.LENGTH_SHORT
                )
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    /**
     * Toast
     *
     * @param string The String
     */
    @JvmStatic
    fun showLong(context: Context?, string: CharSequence?, vararg args: Any) {
        if (context == null) {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        try {
            // Without args the CharSequence is passed unchanged, keeping any spans; with args it
            // is flattened by toString and then formatted, so "%d left" with 3 shows "3 left".
            if (args.isEmpty()) {
                show(context, string, Toast.LENGTH_LONG)
            } else {
                show(context, String.format(string.toString(), *args), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    /**
     * Toast
     *
     * @param string The String
     */
    @JvmStatic
    fun showShort(context: Context?, string: CharSequence?, vararg args: Any) {
        if (context == null) {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                show(context, string, Toast.LENGTH_SHORT)
            } else {
                show(context, String.format(string.toString(), *args), Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    /**
     * Context given to the toast view on API 25; it delegates everything to the wrapped context
     * except the WINDOW_SERVICE lookup, which returns a wrapper.
     */
    class ApplicationContextWrapper4Api25(private val context: Context) : ContextWrapper(context) {
        override fun getApplicationContext(): Context {
            return context.applicationContext
        }

        override fun getSystemService(name: String): Any {
            return if (Context.WINDOW_SERVICE == name) {
                // baseContext is the constructor's context, so the wrapped WindowManager is the
                // real service and not another wrapper.
                WindowManagerWrapper(baseContext.getSystemService(name) as WindowManager)
            } else {
                super.getSystemService(name)
            }
        }

        private inner class WindowManagerWrapper(private val mBase: WindowManager) : WindowManager {
            /**
             * BadTokenException and any other Throwable from adding the window are only logged, so
             * the toast view is not added and the caller carries on.
             */
            override fun addView(view: View?, layoutParams: ViewGroup.LayoutParams?) {
                try {
                    mBase.addView(view, layoutParams)
                } catch (e: WindowManager.BadTokenException) {
                    XDLogger.e("WindowManagerWrapper: " + e.message)
                } catch (e: Throwable) {
                    XDLogger.e("WindowManagerWrapper: [addView] " + e.message)
                }
            }

            /**
             * The remaining overrides forward unchanged to mBase.
             */
            override fun removeView(view: View?) {
                mBase.removeView(view)
            }

            override fun updateViewLayout(view: View?, layoutParams: ViewGroup.LayoutParams?) {
                mBase.updateViewLayout(view, layoutParams)
            }

            @Deprecated("Deprecated in Java")
            override fun getDefaultDisplay(): Display {
                return mBase.defaultDisplay
            }

            override fun removeViewImmediate(view: View?) {
                mBase.removeViewImmediate(view)
            }
        }
    }

}
