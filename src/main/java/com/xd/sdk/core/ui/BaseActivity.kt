/*
 * Sets up a full-screen activity: the window goes edge-to-edge, the system bars are hidden and
 * come back briefly on a swipe, a display cutout mode is chosen by API level, and resources
 * resolve through a localized context. onCreate then inflates the subclass layout and calls
 * initView.
 */
package com.xd.sdk.core.ui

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
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.XDEdgeToEdgeUtil

/**
 * 基础Activity
 *
 */
abstract class BaseActivity : Activity() {

    /**
     * 获取 ContentView 的 layoutId
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * 初始化 View
     */
    abstract fun initView()

    private fun setupWindowStyle() {
        val window = window ?: return
        XDEdgeToEdgeUtil.enableEdgeToEdge(window)
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        insetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        val currentSdk = Build.VERSION.SDK_INT
        // API 35 and up use ALWAYS, 28 to 34 use SHORT_EDGES, and older levels skip this step; for
        // example, SDK_INT 33 takes the second branch. The attributes are assigned back so that
        // the window applies them.
        if (currentSdk >= 35) {
            window.attributes = window.attributes?.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
        } else if (currentSdk >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes?.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Res.wrapInLocalizedContext(newBase))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applied again so that the styling holds through configuration changes that the activity
        // handles without being recreated.
        setupWindowStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView so that the window settings are in place
        // before any content. initView comes last because it needs the inflated layout.
        setupWindowStyle()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initView()
    }
}
