/*
 * Base for full-screen dialogs over a host activity. onCreate records whether the host currently
 * hides its status and navigation bars, and on the first onStart the dialog window copies that
 * state, the host's cutout mode and edge-to-edge layout, and becomes transparent and match-parent.
 * The view is inflated through a localized context and handed to initView, and back presses go to
 * onDialogBackPressed. show() commits with state loss allowed, so showing after the host saved its
 * state does not throw. On every resume the host's focus callback is invoked.
 */
package com.xd.sdk.core.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.res.Resources
import android.graphics.Color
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
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.XDEdgeToEdgeUtil

/**
 * Dialog 基类
 *
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * UI 窗口是否隐藏底部虚拟按键，默认为显示
     */
    private var isNavigationBarsHide: Boolean = false

    /**
     * UI 窗口是否隐藏顶部通知栏，默认为显示
     */
    private var isStatusBarsHide: Boolean = false

    /**
     * Guards setupWindowStyle so that the window is styled only on the first onStart of this
     * instance.
     */
    private var isSetupWindowStyle = false

    /**
     * 获取 ContentView 的 layoutId
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * 初始化 View
     */
    abstract fun initView(view: View)

    /**
     * 处理返回键
     */
    protected open fun onDialogBackPressed() {
        // By default back closes the dialog, even if the host has already saved its state.
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Any Throwable from the framework's onActivityCreated is logged as a warning and
        // swallowed instead of propagating.
        try {
            super.onActivityCreated(savedInstanceState)
        } catch (thr: Throwable) {
            XDLogger.w("onActivityCreated error: ${thr.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must come before the dialog is created, because onCreateDialog passes the
        // resulting theme to Dialog.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert)
        activity?.let {
            val window = it.window ?: return@let
            val rootView = window.decorView ?: return@let
            // If the decor view has no root insets yet, both flags stay false and the dialog
            // leaves its bars visible.
            val rootWindowInsets = ViewCompat.getRootWindowInsets(rootView)
            isStatusBarsHide =
                rootWindowInsets != null && !rootWindowInsets.isVisible(WindowInsetsCompat.Type.statusBars())
            val rootWindowInsets2 = ViewCompat.getRootWindowInsets(rootView)
            isNavigationBarsHide =
                rootWindowInsets2 != null && !rootWindowInsets2.isVisible(WindowInsetsCompat.Type.navigationBars())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The anonymous Dialog sends the system back press to onDialogBackPressed instead of the
        // default cancel.
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                onDialogBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating through a clone bound to the localized context makes the layout's resources
        // resolve through that wrapper.
        val contextWrapper = Res.wrapInLocalizedContext(inflater.context)
        val localeInflater = inflater.cloneInContext(contextWrapper)
        return localeInflater.inflate(getLayoutResId(), container, false)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        internalShowAllowingStateLoss(manager, tag)
    }

    /**
     * 通过重置变量 `mDismissed` 和 `mShownByMe`，并以 commitAllowingStateLoss 提交事务来显示弹窗
     */
    @SuppressLint("PrivateApi")
    private fun internalShowAllowingStateLoss(manager: FragmentManager?, tag: String?) {
        try {
            // Reflection sets the private state that DialogFragment.show would set. If a field is
            // missing or inaccessible, the stack trace is printed and showing continues.
            val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissedField.isAccessible = true
            dismissedField.set(this, false)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        try {
            val shownByMeField = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownByMeField.isAccessible = true
            shownByMeField.set(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
        // after the host saved its state. A null manager means nothing is shown.
        manager?.beginTransaction()?.apply {
            add(this@BaseDialogFragment, tag)
            commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        // The window is sized and styled before super.onStart shows the dialog, and the decor
        // padding is cleared once it is showing.
        setupDialogSize()
        super.onStart()
        adapterPhoneCompatibility()
    }

    override fun onResume() {
        super.onResume()
        // This calls the host's focus callback directly. It only invokes the method and does not
        // move real window focus.
        adapterBlackScreenOnUnity()
    }

    /**
     * 设置弹窗窗口大小
     */
    protected open fun setupDialogSize(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.MATCH_PARENT) {
        // A dead host skips all sizing. Otherwise the window becomes transparent and touches
        // outside it do not cancel the dialog.
        if (ActivityUtils.isActivityNotAlive(activity)) return
        dialog?.window?.run {
            setupWindowStyle()
            attributes = attributes?.apply {
                this.width = width
                this.height = height
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * 配置 DialogFragment 全屏沉浸式
     */
    private fun setupWindowStyle() {
        if (isSetupWindowStyle) return
        dialog?.window?.run {
            XDEdgeToEdgeUtil.enableEdgeToEdge(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes = attributes?.apply {
                    // The dialog copies the host window's cutout mode, falling back to 0 when the
                    // host window or its attributes are unavailable.
                    val layoutInDisplayCutoutMode = activity?.window?.attributes?.layoutInDisplayCutoutMode ?: 0
                    this.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
                }
            }
            // Only the bars the host had hidden are hidden here, so the dialog matches the host
            // instead of always going fully immersive.
            WindowCompat.getInsetsController(this, decorView)?.let { insetsController ->
                if (isStatusBarsHide) {
                    insetsController.hide(WindowInsetsCompat.Type.statusBars())
                }
                if (isNavigationBarsHide) {
                    insetsController.hide(WindowInsetsCompat.Type.navigationBars())
                }
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE // 临时显示状态栏
            }
            setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        isSetupWindowStyle = true
    }

    /**
     * 清除弹窗 DecorView 的内边距
     */
    private fun adapterPhoneCompatibility() {
        // Runs after the dialog is shown, so any padding the decor view received by then is
        // removed and content reaches the window edges.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    /**
     * 通知 Activity 重新获得焦点，避免 Unity 黑屏
     */
    private fun adapterBlackScreenOnUnity() {
        activity?.let {
            if (ActivityUtils.isActivityAlive(it)) {
                it.onWindowFocusChanged(true)
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Resources
    // ---------------------------------------------------------------------------------------------

    private var mLocalizedResources: Resources? = null
    private val localizedResources: Resources
        get() = this.resourcesInternal

    private val resourcesInternal: Resources
        get() {
            if (null == mLocalizedResources) {
                // Built on first use from the host activity and cached for the life of this
                // fragment instance.
                mLocalizedResources = Res.wrapInLocalizedContext(activity).resources
            }
            return mLocalizedResources as Resources
        }

    /**
     * Resolves the string through the same localized wrapping used to inflate the layout.
     */
    fun getLocalizedString(@StringRes resId: Int): String {
        return this.localizedResources.getString(resId)
    }
}
