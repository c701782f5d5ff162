/*
 * Turns the base dialog into a full-screen variant. The window always fills the screen with the
 * system bars hidden, and inset listeners move subclass-supplied title bar and content views clear
 * of bars and cutouts. The title bar takes the left, top and right insets, while the content takes
 * only the left and right ones. Each is added to the view's own padding, captured on the first
 * inset pass. The listeners are installed in onViewCreated, so both subclass views must exist by
 * then.
 */
package com.xd.sdk.core.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    /**
     * Holds the original left, top, right and bottom padding. A -1 in slot 0 marks it as not yet
     * captured.
     */
    private val titleBarOriginPaddingArray by lazy { IntArray(4) { -1 } }

    private val contentContainerPaddingArray by lazy { IntArray(4) { -1 } }

    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Each side is the inset plus the original padding; for example, a top inset of 80 with an
        // original top padding of 16 gives 96.
        getTitleBarContainerView()?.setPadding(
            left + titleBarOriginPaddingArray[0],
            top + titleBarOriginPaddingArray[1],
            right + titleBarOriginPaddingArray[2],
            bottom + titleBarOriginPaddingArray[3]
        )
    }

    private fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getContentContainerView()?.setPadding(
            left + contentContainerPaddingArray[0],
            top + contentContainerPaddingArray[1],
            right + contentContainerPaddingArray[2],
            bottom + contentContainerPaddingArray[3]
        )
    }

    /**
     * 全面屏刘海兼容
     */
    private fun fitsWindowStyle() {
        dialog?.run {
            window?.run {
                WindowCompat.getInsetsController(this, decorView)?.apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                }
            }
        }

        getTitleBarContainerView()?.run {
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, windowInsets ->
                calculateTitleBarHeight()
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                // The bottom inset is multiplied by zero, so the title bar's bottom keeps only its
                // original padding.
                setTitleBarPadding(insets.left, insets.top, insets.right, insets.bottom * 0)
                windowInsets
            }
        }

        getContentContainerView()?.run {
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, windowInsets ->
                calculateContentContainerHeight()
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                // Content takes only the horizontal insets, and its top and bottom keep their
                // original padding.
                setContentPadding(insets.left, insets.top * 0, insets.right, insets.bottom * 0)
                windowInsets
            }
        }
    }

    private fun calculateTitleBarHeight() {
        // Captured once, before the first padding change, so repeated inset passes add insets to
        // the original padding rather than to already padded values.
        if (titleBarOriginPaddingArray[0] == -1) {
            getTitleBarContainerView()?.run {
                titleBarOriginPaddingArray[0] = paddingLeft
                titleBarOriginPaddingArray[1] = paddingTop
                titleBarOriginPaddingArray[2] = paddingRight
                titleBarOriginPaddingArray[3] = paddingBottom
            }
        }
    }

    private fun calculateContentContainerHeight() {
        if (contentContainerPaddingArray[0] == -1) {
            getContentContainerView()?.run {
                contentContainerPaddingArray[0] = paddingLeft
                contentContainerPaddingArray[1] = paddingTop
                contentContainerPaddingArray[2] = paddingRight
                contentContainerPaddingArray[3] = paddingBottom
            }
        }
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // The width and height arguments are ignored, so the window is always match-parent in both
        // directions.
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fitsWindowStyle()
    }

    abstract fun getContentContainerView(): View?

    abstract fun getTitleBarContainerView(): View?
}
