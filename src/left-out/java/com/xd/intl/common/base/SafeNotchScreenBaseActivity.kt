/*
 * Activity base that puts subclass content inside a fixed root FrameLayout and pads that container
 * by the system bar and display cutout insets. Because BaseActivity draws edge-to-edge, this keeps
 * content clear of notches while the background still fills the screen. Subclasses supply a
 * content layout and set it up in initView(contentView).
 */
package com.xd.intl.common.base

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.intl.common.R

/**
 * 刘海屏、水滴屏基类
 */
abstract class SafeNotchScreenBaseActivity : BaseActivity() {

    protected var flRootContainer: FrameLayout? = null

    @LayoutRes
    abstract fun getContentLayoutResId(): Int

    abstract fun initView(contentView: View)

    override fun getLayoutResId(): Int {
        return R.layout.activity_safe_notch_screen_base
    }

    override fun initView() {
        flRootContainer = findViewById(R.id.fl_root_container)
        // Inflated with the container as parent so its layout params match FrameLayout, but not
        // attached yet; initView runs on it before it is added.
        val contentView = layoutInflater.inflate(getContentLayoutResId(), flRootContainer, false)
        initView(contentView)
        flRootContainer?.addView(contentView)
        flRootContainer?.run {
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                // 兼容所有刘海屏：按系统栏和刘海区域设置内边距
                val bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout()
                )
                // getInsets reports zero for hidden bars, so with bars hidden and an 80 px top
                // cutout the padding is 0, 80, 0, 0.
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                // Insets are returned unconsumed, so child views still receive them.
                insets
            }
        }
    }
}
