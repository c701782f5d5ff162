/*
 * Dialog fragment showing a title, a message that may be parsed as HTML, a close icon and up to
 * two text buttons. newInstance packs the texts into the arguments Bundle and keeps the click
 * callbacks in fields. initView reads them back, wires the listeners and then sizes the content
 * container. The container's width, height and margins are recomputed from the current screen size
 * at setup and whenever the orientation changes.
 */
package com.xd.sdk.common.widget

import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.xd.sdk.common.R_2
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils

class XDCommonDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "XDCommonDialog"
        private const val DIALOG_EXTRAS_TITLE = "dialog_extras_title"
        private const val DIALOG_EXTRAS_CONTENT = "dialog_extras_content"
        private const val DIALOG_EXTRA_CONTENT_HTML_FORMAT = "dialog_extra_content_html_format"
        private const val DIALOG_EXTRAS_LEFT_BUTTON_TEXT = "dialog_extras_left_button_text"
        private const val DIALOG_EXTRAS_RIGHT_BUTTON_TEXT = "dialog_extras_right_button_text"

        /**
         * An empty button text hides that button, and the right callback's Boolean result decides
         * whether the dialog stays open.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            contentTextSupportHtmlFormat: Boolean = false,
            leftButtonText: String = "",
            rightButtonText: String = "",
            closeButtonClickFunc: (() -> Unit)? = null,
            leftButtonClickFunc: (() -> Unit)? = null,
            rightButtonClickFunc: (() -> Boolean)? = null
        ): XDCommonDialog {
            return XDCommonDialog().apply {
                arguments = Bundle().apply {
                    putString(DIALOG_EXTRAS_TITLE, title)
                    putCharSequence(DIALOG_EXTRAS_CONTENT, content)
                    putBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, contentTextSupportHtmlFormat)
                    putString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, leftButtonText)
                    putString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, rightButtonText)
                }
                // The callbacks are stored as plain fields, not in the arguments Bundle.
                this.closeButtonClickFunc = closeButtonClickFunc
                this.leftButtonClickFunc = leftButtonClickFunc
                this.rightButtonClickFunc = rightButtonClickFunc
            }
        }
    }

    /**
     * This is set in initView, and sizing does nothing while it is null.
     */
    private var llContentContainer: LinearLayout? = null
    private var closeButtonClickFunc: (() -> Unit)? = null
    private var leftButtonClickFunc: (() -> Unit)? = null
    /**
     * Returning true keeps the dialog open after a right-button click, while false or no callback
     * dismisses it.
     */
    private var rightButtonClickFunc: (() -> Boolean)? = null

    /**
     * Only RelativeLayout parameters are adjusted, and any other type leaves the container
     * untouched.
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        llContentContainer?.let { container ->
            val params = container.layoutParams as? RelativeLayout.LayoutParams ?: return@let

            // Portrait width is clamped by the screen: with screenWid 320px, padding 20px and
            // dialogWid 335px, the width becomes 300px.
            params.width = if (isLandscape) {
                dialogWid
            } else {
                (screenWid - dialogPaddingSize).coerceAtMost(dialogWid)
            }

            // The height left after padding picks the case; when it does not exceed the minimum,
            // the height is fixed to it, so screenHei 200px gives 180px against a 192px minimum.
            val hei = screenHei - dialogPaddingSize //基准高度
            if (isLandscape) {
                // Landscape has no maximum, so the dialog wraps its content above the minimum
                // height, with fixed padding margins.
                if (hei > dialogMinHei) {
                    // 内容可自适应，且上下留 dialogPaddingSize 留空白
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                    container.minimumHeight = dialogMinHei
                    params.topMargin = dialogPaddingSize
                    params.bottomMargin = dialogPaddingSize
                } else {
                    // 兼容手机极小屏幕，此时不预留空白区域
                    params.height = hei
                }
            } else { // 竖屏
                // On a tall screen the content wraps and the margins center a box of maximum
                // height, so screenHei 800px and dialogMaxHei 448px give margins of 176px each.
                if (hei > dialogMaxHei) {
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                    container.minimumHeight = dialogMinHei

                    val bottomMargin = (screenHei - dialogMaxHei) / 2
                    params.bottomMargin = bottomMargin
                    params.topMargin = bottomMargin
                } else if (hei > dialogMinHei) {
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                    container.minimumHeight = dialogMinHei

                    // On a medium screen, screenHei 400px leaves hei 380px, which lies between min
                    // and max, so each margin is (400 - 380) / 2 = 10px.
                    val bottomMargin = (screenHei - hei) / 2
                    // 根据 min max 计算上下边距

                    params.bottomMargin = bottomMargin
                    params.topMargin = bottomMargin
                } else {
                    // 兼容手机极小屏幕，此时不预留空白区域
                    params.height = hei
                }
            }
            // Reassigning the params applies the changed size and margins to the container.
            container.layoutParams = params
        }
    }

    override fun getLayoutResId(): Int = R_2.layout.xdg_simple_dialog

    override fun initView(view: View) {
        llContentContainer = view.findViewById(R_2.id.ll_content_container)

        // The close icon runs its callback first, then dismisses even when state is already saved.
        view.findViewById<ImageView>(R_2.id.iv_close)?.setOnClickListener {
            closeButtonClickFunc?.invoke()
            dismissAllowingStateLoss()
        }
        arguments?.let {
            view.findViewById<TextView?>(R_2.id.tv_dialog_title)?.let { title ->
                title.text = it.getString(DIALOG_EXTRAS_TITLE, "")
            }
            view.findViewById<TextView?>(R_2.id.tv_dialog_content)?.let { content ->
                // 内容支持 HTML 格式时按 HTML 解析
                val isTextSupportHtmlFormat = it.getBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, false)
                // With HTML on, the content is flattened to a String before parsing, so any
                // styling already on it is replaced by the parsed markup.
                val text = it.getCharSequence(DIALOG_EXTRAS_CONTENT, "")
                val displayText =
                    if (isTextSupportHtmlFormat) Html.fromHtml(text.toString()) else text
                content.text = displayText
                // Link movement makes links in the content respond to taps.
                content.movementMethod = LinkMovementMethod.getInstance()
            }

            // A missing key yields the empty default, which hides the button.
            it.getString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, "")?.let { buttonText ->
                view.findViewById<TextView>(R_2.id.tv_left_button)?.let { leftButton ->
                    if (buttonText.isEmpty()) {
                        leftButton.visibility = View.GONE
                    } else {
                        leftButton.text = buttonText
                        leftButton.visibility = View.VISIBLE
                    }
                    // The left button always dismisses after its callback.
                    leftButton.setOnClickListener {
                        leftButtonClickFunc?.invoke()
                        dismissAllowingStateLoss()
                    }
                }
            }
            it.getString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, "")?.let { buttonText ->
                view.findViewById<TextView>(R_2.id.tv_right_button)?.let { rightButton ->
                    if (buttonText.isEmpty()) {
                        rightButton.visibility = View.GONE
                    } else {
                        rightButton.text = buttonText
                        rightButton.visibility = View.VISIBLE
                    }
                    rightButton.setOnClickListener {
                        // This dismisses unless the callback returns true, so a missing callback
                        // also closes the dialog.
                        if (rightButtonClickFunc?.invoke() != true) {
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
        // Sizing runs after all views are bound, using the orientation at creation time.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateDialogSizeByOrientation(isLandscape)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Sizing is recomputed on rotation from the new orientation, while the dp sizes stay as
        // first computed.
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * A back press reports to the close callback before the base handling, matching the close
     * icon.
     */
    override fun onDialogBackPressed() {
        closeButtonClickFunc?.invoke()
        super.onDialogBackPressed()
    }

    private val dialogWid: Int by lazy { UIUtils.dp2px(335f) }
    private val dialogMinHei: Int by lazy { UIUtils.dp2px(192f) }

    // 竖屏情况下的最大高度
    private val dialogMaxHei: Int by lazy { UIUtils.dp2px(448f) }
    /**
     * Screen size is read on each use, so it follows configuration changes.
     */
    private val screenWid: Int get() = UIUtils.getScreenWidth()
    private val screenHei: Int get() = UIUtils.getScreenHeight()

    /**
     * 对话框与屏幕边缘之间的留白尺寸
     */
    private val dialogPaddingSize: Int by lazy { UIUtils.dp2px(20f) }
}
