/*
 * Shows a modal license dialog in one of four types and relays the alert view's clicks to a
 * listener the caller supplies. The Builder collects the type, two channel icon/title resources,
 * two cancel flags and the listener, then passes itself to the dialog. The dialog's init copies
 * those values once, so Builder changes made after build do not reach a built dialog. The Dialog
 * and the alert view are created lazily from the Builder's context, and show wires the view's
 * clicks back to this object.
 */
package com.taptap.sdk.license.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.KeyEvent
import android.view.Window
import com.taptap.sdk.license.internal.licenseScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TapLicenseAlertDialog(private val builder: Builder) : OnAlertViewClickListener {
    companion object {
        const val TYPE_DIALOG_OPEN_TAPTAP: Int = 0
        const val TYPE_DIALOG_DOWNLOAD_TAPTAP: Int = 1
        const val TYPE_DIALOG_NOT_LICENSED: Int = 2
        const val TYPE_DIALOG_LOADING: Int = 3
    }

    /**
     * Dialog 上下文
     */
    private var mContext: Context? = null

    /**
     * 窗口类型
     */
    private var mType = -1

    /**
     * Dialog 渠道信息设置（使用TapTap CN版） Icon+文字
     */
    private var mTapCNRes: TapIconTitle? = null

    /**
     * Dialog 渠道信息设置（使用TapTap Global版） Icon+文字
     */
    private var mTapGlobalRes: TapIconTitle? = null

    /**
     * 点击对话框外部消失，默认不消失
     */
    private var mCanceledOnTouchOutside = false

    /**
     * 点击返回键是否可以取消对话框，默认不可以
     */
    private var mCanceledBackPress = false

    /**
     * 辅助dialog选项的点击监听器
     */
    private var mOnDialogClickListener: OnDialogClickListener? = null

    /**
     * 提示Dialog
     */
    private val mDialog by lazy {
        // Theme 0 selects the context's default dialog theme. The no-title feature must be
        // requested before content is set, and show sets content only after this lazy block has
        // run.
        Dialog(builder.context, 0).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    /**
     * 自定义样式View
     */
    private val mAlertView by lazy {
        TapLicenseAlertView(builder.context)
    }

    /**
     * Snapshot of the Builder's settings, taken once at construction.
     */
    init {
        mContext = builder.context
        mType = builder.mType
        mTapCNRes = builder.mTapCNRes
        mTapGlobalRes = builder.mTapGlobalRes
        mCanceledOnTouchOutside = builder.mCanceledOnTouchOutside
        mCanceledBackPress = builder.mCanceledBackPress
        mOnDialogClickListener = builder.mOnDialogClickListener
    }

    /**
     * 关闭对话框
     */
    fun dismiss() {
        mDialog.dismiss()
    }

    /**
     * 判断显示是否弹出
     *
     * @return true 正在显示, false 不显示
     */
    val isShowing: Boolean
        get() = mDialog.isShowing

    /**
     * Only cancel dismisses here, after notifying the listener. The other callbacks pass this
     * dialog along and leave closing it to the listener.
     */
    override fun onCancel() {
        mOnDialogClickListener?.onCancel()
        dismiss()
    }

    override fun onDownloadTapTap() {
        mOnDialogClickListener?.onDownloadTapTap(this)
    }

    override fun onNoLicense() {
        mOnDialogClickListener?.onNoLicense(this)
    }

    override fun onOpenTapTapCN() {
        mOnDialogClickListener?.onOpenTapTapCN(this)
    }

    override fun onOpenTapTapGlobal() {
        mOnDialogClickListener?.onOpenTapTapGlobal(this)
    }

    /**
     * 通过上下文返回activity
     */
    fun scanActivity(c: Context?): Activity? {
        // Unwraps nested ContextWrappers until it reaches an Activity. For example, a theme
        // wrapper around an activity yields that activity. A chain ending in a non-wrapper context
        // returns null.
        if (c == null) return null
        if (c is Activity) return c
        if (c is ContextWrapper) {
            return scanActivity(c.baseContext)
        }
        return null
    }

    /**
     * 等同于activity.onBackPressed()执行能够兼容android版本
     */
    private fun dispatchBackPress(activity: Activity) {
        // On API 33 and later, this first tries the activity's back dispatcher through reflection.
        // A missing method, a thrown exception or a null dispatcher all fall through to
        // activity.onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // activity#getOnBackPressedDispatcher
                val getOnBackPressedDispatcher = activity.javaClass.getMethod("getOnBackPressedDispatcher")
                val onBackPressedDispatcher = getOnBackPressedDispatcher.invoke(activity)
                if (onBackPressedDispatcher != null) {
                    // onBackPressedDispatcher#onBackPressed
                    val onBackPressed = onBackPressedDispatcher.javaClass.getMethod("onBackPressed")
                    onBackPressed.invoke(onBackPressedDispatcher)
                    return
                }
            } catch (ignore: Exception) {
            }
        }
        activity.onBackPressed()
    }

    /**
     * 显示弹窗
     */
    fun show() {
        // Showing is skipped when there is no context or the host activity is already finishing.
        if (mContext == null) return
        if (mContext is Activity && (mContext as Activity).isFinishing) return
        // Any type outside 0..3, including the Builder's unset -1, makes show do nothing.
        when (mType) {
            TYPE_DIALOG_OPEN_TAPTAP, TYPE_DIALOG_DOWNLOAD_TAPTAP, TYPE_DIALOG_NOT_LICENSED, TYPE_DIALOG_LOADING -> {
                mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
                if (!mCanceledBackPress) {
                    // With the dialog not cancelable, back no longer closes it. The key listener
                    // below forwards back and escape to the host activity instead.
                    mDialog.setCancelable(false)
                    mDialog.setOnKeyListener { _, keyCode, event ->
                        val onClick = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
                        // Both key down and key up arrive, so only the up event is handled to
                        // dispatch once per press. The key is consumed, and every other key
                        // returns false so it keeps its default handling.
                        if (onClick && event.action == KeyEvent.ACTION_UP) {
                            // Back handling is queued on the main dispatcher rather than run
                            // inside the key callback. The dialog's context is unwrapped to find
                            // the activity.
                            licenseScope.launch(Dispatchers.Main) {
                                scanActivity(mDialog.context)?.let { activity ->
                                    dispatchBackPress(activity)
                                }
                            }
                            return@setOnKeyListener true
                        }
                        false
                    }
                }
                mDialog.show()
                // The view is configured on every show, after the dialog is visible, and it
                // reports clicks to this object.
                mAlertView.apply {
                    setOnAlertClickListener(this@TapLicenseAlertDialog)
                    setType(mType)
                    setChooseRes(mTapCNRes, mTapGlobalRes)
                }
                mDialog.setContentView(mAlertView)
                // A transparent window background leaves only the alert view's own drawing
                // visible.
                mDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
        }
    }

    /**
     * 构造器
     */
    class Builder(val context: Context) {
        /**
         * -1 marks the type as unset.
         */
        var mType = -1
        var mTapCNRes: TapIconTitle? = null
        var mTapGlobalRes: TapIconTitle? = null
        var mCanceledOnTouchOutside = false
        var mCanceledBackPress = false
        var mOnDialogClickListener: OnDialogClickListener? = null

        /**
         * 设置弹窗类型
         */
        fun setType(type: Int): Builder {
            mType = type
            return this
        }

        /**
         * 设置渠道1
         *
         * @param cn item resource Icon/Text
         */
        fun setTapCNRes(cn: TapIconTitle?): Builder {
            mTapCNRes = cn
            return this
        }

        /**
         * 设置渠道2
         *
         * @param global item resource Icon/Text
         */
        fun setTapGlobalRes(global: TapIconTitle?): Builder {
            mTapGlobalRes = global
            return this
        }

        /**
         * 像阻止点击外部消失对话框时，传入false，默认false
         */
        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            // Pass true to let taps outside the dialog cancel it.
            mCanceledOnTouchOutside = cancel
            return this
        }

        /**
         * 像阻止点击返回键消失对话框时，传入false，默认false
         */
        fun setCanceledBackPress(cancel: Boolean): Builder {
            // Pass true to keep the dialog's default back-key cancel behavior. The key listener is
            // not installed in that case.
            mCanceledBackPress = cancel
            return this
        }

        /**
         * 提供选项选择器监听
         */
        fun setOnAlertClickListener(l: OnDialogClickListener?): Builder {
            mOnDialogClickListener = l
            return this
        }

        /**
         * 构建AlertDialog对象
         *
         * @return 构建的Dialog引用
         */
        fun build(): TapLicenseAlertDialog = TapLicenseAlertDialog(this)
    }
}
