/*
 * Base dialog fragment that shows a borderless, transparent, full-size dialog matching the host
 * activity's bar visibility and cutout mode. onCreate records whether the host's status and
 * navigation bars are hidden. onStart then sizes the dialog and applies the window style once per
 * instance before super.onStart shows it. Layouts and getLocalizedString go through Res-localized
 * contexts. show adds the fragment with state loss allowed, and Back dismisses it the same way.
 */
package com.xd.intl.common.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDEdgeToEdgeUtil
import com.xd.intl.common.utils.XDLogger

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Set once in onCreate from the host's root insets; false when insets are unavailable.
     */
    private var isStatusBarsHide = false

    private var isNavigationBarsHide = false

    /**
     * Guards setupWindowStyle so repeated onStart calls apply the style only once.
     */
    private var isSetupWindowStyle = false

    /**
     * Lazily filled cache; it is built from the activity current at the first lookup and reused
     * afterwards.
     */
    private var mLocalizedResources: Resources? = null

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    private fun adapterBlackScreenOnUnity() {
        // Sends a synthetic focus gain to the live host activity on every resume.
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.run {
            onWindowFocusChanged(true)
        }
    }

    private fun adapterPhoneCompatibility() {
        dialog?.run {
            window?.run {
                decorView?.run {
                    // Clears any decor padding after super.onStart so the content fills the window
                    // set to MATCH_PARENT.
                    setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    private fun getLocalizedResources(): Resources {
        return getResourcesInternal()
    }

    private fun getResourcesInternal(): Resources {
        var resources: Resources? = mLocalizedResources
        if (resources == null) {
            resources = Res.wrapInLocalizedContext(activity).resources
            mLocalizedResources = resources
        }
        return resources
    }

    @SuppressLint("PrivateApi")
    private fun internalShowAllowingStateLoss(manager: FragmentManager?, tag: String?) {
        try {
            DialogFragment::class.java.getDeclaredField("mDismissed").run {
                isAccessible = true
                set(this@BaseDialogFragment, false)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        try {
            DialogFragment::class.java.getDeclaredField("mShownByMe").run {
                isAccessible = true
                set(this@BaseDialogFragment, true)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        manager?.beginTransaction()?.run {
            add(this@BaseDialogFragment, tag)
            commitAllowingStateLoss()
        }
    }

    private fun setupWindowStyle() {
        if (isSetupWindowStyle) {
            return
        }

        // Runs only once dialog exists, which is true from onStart onward, since onCreateDialog
        // has already run by then.
        dialog?.run {
            window?.run {
                // 兼容刘海、水滴屏
                // Sets whether the window can be extended into the DisplayCutout areas.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.attributes = this.attributes?.run {
                        // Copies the host window's cutout mode so the dialog lines up with the
                        // activity; DEFAULT if the host or its attributes are null.
                        val layoutMode = activity?.window?.attributes?.layoutInDisplayCutoutMode
                            ?: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                        apply {
                            layoutInDisplayCutoutMode = layoutMode
                        }
                    }
                }

                // 隐藏状态栏和导航栏，启用沉浸式
                WindowCompat.getInsetsController(this, this.decorView)?.run {
                    // Only the bars the host had hidden are hidden here, so a host with visible
                    // bars keeps them visible under the dialog.
                    if (isStatusBarsHide) {
                        hide(WindowInsetsCompat.Type.statusBars())
                    }
                    if (isNavigationBarsHide) {
                        hide(WindowInsetsCompat.Type.navigationBars())
                    }
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }

                // 启用 Edge-to-Edge
                XDEdgeToEdgeUtil.enableEdgeToEdge(this)
            }
        }

        // Set even when dialog or window was null, so a missed call is not retried.
        isSetupWindowStyle = true
    }

    fun getLocalizedString(@StringRes resId: Int): String {
        return getLocalizedResources().getString(resId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // 父类调用可能抛出异常，捕获后仅记录日志
        try {
            // Exceptions from super are logged as warnings and the lifecycle continues.
            super.onActivityCreated(savedInstanceState)
        } catch (e: Exception) {
            XDLogger.w("onActivityCreated error: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Style must be set in onCreate, before onCreateDialog reads theme.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert)

        activity?.run {
            window?.run {
                decorView?.run {
                    // If getRootWindowInsets returns null, isVisible is never called and the flag
                    // falls back to false, meaning treated as visible.
                    isStatusBarsHide = ViewCompat.getRootWindowInsets(this)
                        ?.isVisible(WindowInsetsCompat.Type.statusBars())?.not() ?: false
                    isNavigationBarsHide = ViewCompat.getRootWindowInsets(this)
                        ?.isVisible(WindowInsetsCompat.Type.navigationBars())?.not() ?: false
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog{
        // Back presses are routed to onDialogBackPressed instead of the default cancel.
        return object: Dialog(activity, theme) {
            override fun onBackPressed() {
                onDialogBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cloning the inflater into a localized context makes string references in the layout
        // resolve with the localized resources.
        return inflater.cloneInContext(Res.wrapInLocalizedContext(inflater.context))
                .inflate(getLayoutResId(), container, false)
    }

    protected open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // 处理 Unity 中弹出 Dialog 黑屏的问题
        adapterBlackScreenOnUnity()
    }

    override fun onStart() {
        // Called before super.onStart, which shows the dialog, so size, style and background are
        // in place before it becomes visible.
        setupDialogSize()
        super.onStart()
        adapterPhoneCompatibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
    }

    /**
     * Defaults to full screen in both directions, and subclasses may pass other sizes. Nothing is
     * changed when the host activity is not alive.
     */
    protected open fun setupDialogSize(width: Int = WindowManager.LayoutParams.MATCH_PARENT, height: Int = WindowManager.LayoutParams.MATCH_PARENT) {
        if (!ActivityUtils.isActivityNotAlive(activity)) {
            dialog?.run {
                window?.run {
                    setupWindowStyle()

                    this.attributes = this.attributes?.apply {
                        this.width = width
                        this.height = height
                    }

                    // 透明背景
                    setBackgroundDrawable(ColorDrawable(0x00000000))
                }
            }
            // Outside taps never dismiss; only Back or explicit dismissal closes it.
            dialog?.setCanceledOnTouchOutside(false)
        }
    }

    override fun show(manager: FragmentManager, tag: String?){
        // Replaces the normal show path entirely.
        internalShowAllowingStateLoss(manager, tag)
    }
}
