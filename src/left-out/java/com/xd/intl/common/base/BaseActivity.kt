/*
 * Base activity for full-screen pages: it wraps its context in localized resources, turns the
 * window edge-to-edge with system bars hidden and cutout areas usable, then sets the subclass
 * layout and calls initView. The window style is applied in onCreate and again on each delivered
 * configuration change, because hidden bars and cutout settings may not survive such changes.
 */
package com.xd.intl.common.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDEdgeToEdgeUtil

abstract class BaseActivity : Activity() {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView()

    /**
     * Bars stay hidden until the user swipes from an edge, and then they show only briefly. Cutout
     * mode is ALWAYS on API 35 and later, SHORT_EDGES on API 28 to 34, and left untouched below
     * API 28.
     */
    private fun setupWindowStyle() {
        this.window?.run {
            // 启用 Edge-to-Edge
            XDEdgeToEdgeUtil.enableEdgeToEdge(this)

            // 隐藏状态栏和导航栏，启用沉浸式
            WindowCompat.getInsetsController(this, this.decorView)?.run {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }

            // Sets whether the window can be extended into the DisplayCutout areas.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                this.attributes = this.attributes?.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.attributes = this.attributes?.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping at attach time means every later resource lookup in this activity resolves
        // through the localized context.
        super.attachBaseContext(Res.wrapInLocalizedContext(newBase))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupWindowStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window already exists here, so it is styled before super.onCreate and before any
        // content view is set.
        setupWindowStyle()

        super.onCreate(savedInstanceState)

        setContentView(getLayoutResId())

        // Runs after setContentView, so findViewById in subclasses sees the inflated layout.
        initView()
    }
}
