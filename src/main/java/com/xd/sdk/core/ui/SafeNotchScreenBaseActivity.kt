/*
 * Places a subclass layout inside a shared frame container and pads that container by the system
 * bar and cutout insets, so content stays clear of them. BaseActivity sets the frame layout and
 * calls initView, which inflates and adds the subclass content.
 */
package com.xd.sdk.core.ui

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.sdk.common.R_2

/**
 * 安全刘海屏幕 Activity 基类，实现 Window Inset Padding （内填充）
 *
 */
abstract class SafeNotchScreenBaseActivity : BaseActivity() {

    protected var flRootContainer: FrameLayout? = null

    @LayoutRes
    abstract fun getContentLayoutResId(): Int

    abstract fun initView(contentView: View)

    override fun getLayoutResId(): Int = R_2.layout.activity_safe_notch_screen_base

    override fun initView() {
        flRootContainer = findViewById(R_2.id.fl_root_container)
        // Inflated with the container for layout params but not attached, so the subclass initView
        // can prepare it before addView.
        val contentView = layoutInflater.inflate(getContentLayoutResId(), flRootContainer, false)
        initView(contentView)
        flRootContainer?.addView(contentView)

        // 设置 Inset Padding
        flRootContainer?.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { view: View, windowInsets: WindowInsetsCompat ->
                val navigationAndCutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                // Each side gets the larger of the bar and cutout insets; for example, a status
                // bar of 24 and a navigation bar of 48 give top 24 and bottom 48. The insets are
                // returned unconsumed.
                view.setPadding(navigationAndCutoutInsets.left, navigationAndCutoutInsets.top, navigationAndCutoutInsets.right, navigationAndCutoutInsets.bottom)
                windowInsets
            }
        }
    }
}
