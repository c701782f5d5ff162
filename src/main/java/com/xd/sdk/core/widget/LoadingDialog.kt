/*
 * Shows a small loading spinner as a dialog fragment without dimming the screen behind it. The
 * layout's iv_loading image animates from initView until onDestroyView. The dialog is fixed at 60
 * dp square, and back presses close it only when newInstance was given cancellable true.
 */
package com.xd.sdk.core.widget

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.xd.sdk.common.R_2
import com.xd.sdk.core.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils

/**
 * 加载对话框
 */
class LoadingDialog : BaseDialogFragment() {

    /**
     * Loaded with the hosting activity on first use, which is initView; the linear interpolator
     * keeps the speed constant through each cycle.
     */
    private val loadingAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(activity, R.anim.xd_anim_loading).apply {
            this.interpolator = LinearInterpolator() // 均速
        }
    }

    override fun getLayoutResId(): Int = R_2.layout.xd_dialog_loading

    override fun initView(view: View) {
        view.findViewById<ImageView>(R_2.id.iv_loading)?.startAnimation(loadingAnimation)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the spinner undarkened.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingAnimation.cancel()
    }

    override fun onDialogBackPressed() {
        // When not cancellable the back press is swallowed, so the dialog stays until it is
        // dismissed in code.
        if (isCancellable) {
            super.onDialogBackPressed()
        }
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // Both requested sizes are ignored; the dialog is always square, 60 dp converted to pixels
        // on each side.
        val DIALOG_SIZE = UIUtils.dp2px(60f)
        super.setupDialogSize(DIALOG_SIZE, DIALOG_SIZE)
    }

    private var isCancellable = false // 默认不可取消

    companion object {
        /**
         * 创建对话框实例
         *
         * @param cancellable 是否可取消（默认不可取消）
         */
        fun newInstance(cancellable: Boolean = false): LoadingDialog {
            return LoadingDialog().apply {
                this.isCancellable = cancellable
            }
        }
    }
}
