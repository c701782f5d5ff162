/*
 * Shows an agreement dialog built from an AgreementConfigV2Wrapper stored in the fragment
 * arguments. It has a title, an HTML summary and prompt, optional selectable options and
 * agree/disagree buttons. initView finds the views, creates both buttons in code, lays them out
 * for the current orientation and then fills the options list; onConfigurationChanged repeats only
 * the layout step. The option objects inside the wrapper hold the selection state, and
 * checkOptionsStatus keeps the row checkboxes, the select-all controller and the
 * isAllOptionsSelected flag in line with them. Agreeing, or confirming disagreement, is reported
 * to the OnAgreementClickListener set by newInstance.
 */
package com.xd.sdk.common.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat

import com.xd.sdk.common.R_2
import com.xd.sdk.common.callback.OnAgreementClickListener
import com.xd.sdk.common.entities.AgreementConfigV2Wrapper
import com.xd.sdk.common.entities.AgreementOptionConfig
import com.xd.sdk.common.utils.D4MUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.widget.ScrollingTextView
import com.xd.sdk.common.widget.WebViewDialogFragment
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils

import kotlin.math.min

/**
 * Meant to be created through newInstance, since the config is read from the arguments Bundle and
 * the listener is only assigned there.
 */
class AgreementDialogFragmentV2: BaseDialogFragment() {

    /**
     * Read from the arguments on first access. It is null when the key is absent or the stored
     * Parcelable is another type; the texts then fall back to hidden views or the default button
     * strings.
     */
    private val agreementWrapper: AgreementConfigV2Wrapper? by lazy {
        arguments.getParcelable<Parcelable>(EXTRA_AGREEMENT_CONFIG) as? AgreementConfigV2Wrapper
    }

    /**
     * Receives true on agreement, and false only once the user confirms disagreement in the tips
     * dialog; it is assigned only in newInstance.
     */
    private var agreementClickListener: OnAgreementClickListener? = null

    private var tvSummary: ScrollingTextView? = null
    private var llOptionsContainer: LinearLayout? = null
    private var tvAllOptionsController: TextView? = null
    private var flAgreementContainer: FrameLayout? = null
    private var llContentContainer: LinearLayout? = null
    private var llBottomButton: LinearLayout? = null
    private var btnAgree: TextView? = null
    private var btnDisagree: TextView? = null

    /**
     * One 16x16 dp spacer used by both button layouts; updateBottomButtonView detaches it with
     * removeAllViews before adding it again, since a view can have only one parent.
     */
    private val vButtonSeparate by lazy {
        Space(activity).apply {
            ViewGroup.LayoutParams(UIUtils.dp2px(16f), UIUtils.dp2px(16f)).let {
                layoutParams = it
            }
        }
    }

    /**
     * Fixed width of each button in landscape; in portrait the buttons match the parent width
     * instead.
     */
    private val buttonLandscapeWidth: Int by lazy { UIUtils.dp2px(158f) }

    private val buttonHeight: Int by lazy { UIUtils.dp2px(36f) }

    /**
     * Pixel bounds set on the select-all drawable, which setCompoundDrawablesRelative needs
     * because it draws with the drawable's own bounds.
     */
    private val optionsCheckBoxSize: Int by lazy { UIUtils.dp2px(16f) }

    /**
     * Flipped by the select-all controller and rewritten by checkOptionsStatus to true only when
     * every option is selected, so a mixed state counts as not all selected.
     */
    private var isAllOptionsSelected: Boolean = false

    override fun getLayoutResId(): Int {
        return R_2.layout.dialog_agreement_v2
    }

    override fun initView(view: View) {
        view.findViewById<TextView>(R_2.id.tv_title)?.apply {
            text = agreementWrapper?.title
            // Shrinks the title text from 16 down to 10 dip in 1 dip steps when it does not fit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,
                10, 16, 1, TypedValue.COMPLEX_UNIT_DIP)
        }

        // Links in the summary respond to taps only because LinkMovementMethod is set; an empty or
        // missing summary hides the view.
        tvSummary = view.findViewById<ScrollingTextView>(R_2.id.tv_summary)?.apply {
            agreementWrapper?.summary?.takeIf { it.isNotEmpty() }?.let {
                text = generateHtmlSpannableText(it)
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
            } ?: run {
                visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R_2.id.tv_prompt)?.apply {
            agreementWrapper?.prompt?.takeIf { it.isNotEmpty() }?.let {
                text = generateHtmlSpannableText(it)
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
            } ?: run {
                visibility = View.GONE
            }
        }

        // Hidden view that reports whether parameter upload is enabled
        view.findViewById<View>(R_2.id.v_d_m)?.setOnClickListener {
            if (D4MUtils.getConfigUploadEnable()) {
                activity?.apply { ToastUtils.showShort(this, "已开启参数上报") }
            }
        }

        llOptionsContainer = view.findViewById<LinearLayout>(R_2.id.ll_options_container)

        tvAllOptionsController = view.findViewById<TextView>(R_2.id.tv_all_options_controller)?.apply {
            // Shown only when allOptionsText is non-empty. Each tap flips isAllOptionsSelected and
            // pushes it to every option and every row checkbox. From a mixed state, for example 2
            // of 3 options selected, the flag is false, so one tap selects all three.
            agreementWrapper?.allOptionsText?.takeIf { it.isNotEmpty() }?.let { text ->
                this.text = text
                visibility = View.VISIBLE
                setOnClickListener {
                    this@AgreementDialogFragmentV2.isAllOptionsSelected =
                        !this@AgreementDialogFragmentV2.isAllOptionsSelected
                    agreementWrapper?.options?.forEach {
                        it.isSelected = this@AgreementDialogFragmentV2.isAllOptionsSelected
                    }
                    // Every checkbox gets the same value, so the row order does not need to match
                    // the option order here.
                    llOptionsContainer?.apply {
                        for (index in 0 until childCount) {
                            getChildAt(index).findViewById<CheckBox>(R_2.id.cb_options)?.apply {
                                isChecked = this@AgreementDialogFragmentV2.isAllOptionsSelected
                            }
                        }
                    }
                    // Recomputes the controller icon, the flag and the agree button background
                    // from the updated options.
                    checkOptionsStatus()
                }
            } ?: run {
                visibility = View.GONE
            }
        }

        flAgreementContainer = view.findViewById<FrameLayout>(R_2.id.fl_agreement_container)
        llContentContainer = view.findViewById<LinearLayout>(R_2.id.ll_content_container)
        llBottomButton = view.findViewById<LinearLayout>(R_2.id.ll_bottom_button)

        // Buttons are created in code so updateBottomButtonView can re-add them in a different
        // order per orientation; their texts fall back to the xdg_common_accept and
        // xdg_common_decline strings.
        btnAgree = generateButtonView().apply {
            text = agreementWrapper?.agree ?: Res.getStringValue(activity, "xdg_common_accept")
            setOnClickListener {
                onAgree()
            }
        }

        btnDisagree = generateButtonView().apply {
            text = agreementWrapper?.disagree ?: Res.getStringValue(activity, "xdg_common_decline")
            setTextColor(ResourcesCompat.getColor(resources, R_2.color.color_222222, null))
            setBackgroundResource(R_2.drawable.xdg_agreement_shape_stroke_a6_black_20dp)
            setOnClickListener {
                // Disagree goes through the same path as the back key, so it opens the
                // confirmation dialog instead of reporting at once.
                this@AgreementDialogFragmentV2.onDialogBackPressed()
            }
        }

        // Sizes the containers and places the buttons for the current orientation; this is the
        // only step that onConfigurationChanged repeats.
        updateViewOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        // Runs after the buttons exist because checkOptionsStatus sets the background of btnAgree,
        // and a null btnAgree would be skipped.
        convertOptionsView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateViewOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * This dialog is not dismissed here. Only the tips dialog's onDisagree reports false, and
     * onCheck does nothing, so the user stays on this dialog. Nothing is shown when the activity
     * is not alive.
     */
    override fun onDialogBackPressed() {
        (if (ActivityUtils.isActivityAlive(activity)) activity else null)?.let { activity ->
            AgreementDisagreeTipsDialogFragment.newInstance(object : AgreementDisagreeTipsDialogFragment.IButtonClickListener {
                override fun onCheck() {

                }

                override fun onDisagree() {
                    this@AgreementDialogFragmentV2.agreementClickListener?.onResult(false)
                }

            }).apply {
                if (!isAdded) {
                    show(activity.fragmentManager, "AgreementDisagreeTipsDialogFragment")
                }
            }
        }
    }

    /**
     * If any required option is unselected, asks through UncheckAgreementTipsDialogFragment.
     * Confirming there marks every option as selected, not only the required ones, then reports
     * true and dismisses; declining leaves this dialog open. With no options, or with every
     * required one selected, true is reported at once.
     */
    private fun onAgree() {
        agreementWrapper?.options?.takeIf {
            it.any {
                it.required && !it.isSelected
            }
        }?.let {
            UncheckAgreementTipsDialogFragment.newInstance { isCheck ->
                if (isCheck) {
                    agreementWrapper?.options?.forEach {
                        it.isSelected = true
                    }
                    agreementClickListener?.onResult(true)
                    dismissAllowingStateLoss()
                }
            }.show(activity.fragmentManager, "UncheckAgreementTipsDialogFragment")
            // Returning keeps the direct agree path below from also running while the tips dialog
            // is open.
            return
        }
        agreementClickListener?.onResult(true)
        dismissAllowingStateLoss()
    }

    /**
     * Applies the four orientation-dependent adjustments; each touches only views found in
     * initView and skips any that are null.
     */
    private fun updateViewOrientation(isLandscape: Boolean) {
        updateAgreementContainer(isLandscape)
        updateContentContainer(isLandscape)
        updateSummaryView(isLandscape)
        updateBottomButtonView(isLandscape)
    }

    /**
     * Landscape uses a fixed 380 dp width and no minimum height. Portrait uses a 388 dp minimum
     * height and the smaller of 335 dp or the screen width minus 12 dp; on a 320 dp wide screen
     * the width is 308 dp.
     */
    private fun updateAgreementContainer(isLandscape: Boolean) {
        flAgreementContainer?.apply {
            val params = layoutParams
            if (isLandscape) {
                minimumHeight = 0
                params?.width = UIUtils.dp2px(380f)
            } else {
                minimumHeight = UIUtils.dp2px(388f)
                params?.width = min(UIUtils.dp2px(335f), UIUtils.getScreenWidth() - UIUtils.dp2px(12f))
            }
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            // Reassigning layoutParams makes the changed width and height take effect through a
            // new layout request.
            layoutParams = params
        }
    }

    /**
     * Bottom padding is 122 dp in portrait, where the buttons are stacked, and 70 dp in landscape,
     * where they sit side by side.
     */
    private fun updateContentContainer(isLandscape: Boolean) {
        llContentContainer?.apply {
            val bottomPadding = if (isLandscape) {
                UIUtils.dp2px(70f)
            } else {
                UIUtils.dp2px(122f)
            }
            setPadding(0, 0, 0, bottomPadding)
        }
    }

    private fun updateSummaryView(isLandscape: Boolean) {
        tvSummary?.apply {
            minHeight = if (isLandscape) {
                UIUtils.dp2px(100f)
            } else {
                UIUtils.dp2px(130f)
            }
        }
    }

    /**
     * Rebuilds the button bar from scratch on each call. Landscape places disagree, spacer, agree
     * in a row with 158 dp wide buttons; portrait stacks agree, spacer, disagree at full width.
     * Both buttons share one LayoutParams object.
     */
    private fun updateBottomButtonView(isLandscape: Boolean) {
        llBottomButton?.apply {
            if (childCount != 0) {
                removeAllViews()
            }
            if (isLandscape) {
                LinearLayout.LayoutParams(buttonLandscapeWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        // Inside the LayoutParams apply block, orientation and addView resolve to
                        // the enclosing bar, since LinearLayout.LayoutParams has neither.
                        orientation = LinearLayout.HORIZONTAL
                        addView(btnDisagree, this)
                        addView(vButtonSeparate)
                        addView(btnAgree, this)
                    }
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        orientation = LinearLayout.VERTICAL
                        addView(btnAgree, this)
                        addView(vButtonSeparate)
                        addView(btnDisagree, this)
                    }
            }
        }
    }

    /**
     * Base style for both buttons: white, bold, single-line text, centred and ellipsized, a 36 dp
     * minimum height and auto-sizing between 10 and 14 dip. The disagree button overrides the
     * colour and background afterwards.
     */
    private fun generateButtonView(): TextView {
        return TextView(activity).apply {
            isAllCaps = false
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            minHeight = buttonHeight
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,
                10, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        }

    }

    /**
     * Adds one row per option and shows the container only when there is at least one option, then
     * syncs the controller and the agree button; it runs once, from initView.
     */
    private fun convertOptionsView() {
        agreementWrapper?.options?.takeIf { it.isNotEmpty() }?.forEach { option ->
            llOptionsContainer?.visibility = View.VISIBLE
            llOptionsContainer?.addView(generateOptionsItemView(option))
        }
        checkOptionsStatus()
    }

    /**
     * Each row shares its option object: tapping anywhere on the row flips isSelected, mirrors it
     * into the checkbox and re-runs checkOptionsStatus. A null title renders as empty text.
     */
    private fun generateOptionsItemView(optionConfig: AgreementOptionConfig): View {
        val root = LayoutInflater.from(activity).inflate(R_2.layout.item_agreement_option, llOptionsContainer, false)
        val cb = root.findViewById<CheckBox>(R_2.id.cb_options)
        cb?.isChecked = optionConfig.isSelected

        root.findViewById<TextView>(R_2.id.tv_options_title)?.apply {
            this.text = generateHtmlSpannableText(optionConfig.title ?: "")
            this.movementMethod = LinkMovementMethod.getInstance()
        }

        root.setOnClickListener {
            optionConfig.isSelected = !optionConfig.isSelected
            cb?.isChecked = optionConfig.isSelected
            checkOptionsStatus()
        }
        return root
    }

    // Replaces the URL spans of the HTML text with spans that open the link in a web view dialog
    private fun generateHtmlSpannableText(summary: String) : CharSequence {
        // The parsed result is cast to Spannable so its spans can be swapped in place.
        val htmlText = HtmlCompat.fromHtml(summary, HtmlCompat.FROM_HTML_MODE_LEGACY)
        (htmlText as Spannable).apply {
            val spans = this.getSpans(0, htmlText.length, URLSpan::class.java)
            if (spans.isNotEmpty()) {
                spans.forEach { urlSpan ->
                    val spanStart = getSpanStart(urlSpan)
                    val spanEnd = getSpanEnd(urlSpan)
                    val flags = getSpanFlags(urlSpan)
                    // Each replacement keeps the original start, end and flags, so the link covers
                    // the same text; the removed span still supplies the URL when the link is
                    // clicked.
                    removeSpan(urlSpan)
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            WebViewDialogFragment.newInstance("", urlSpan.url).apply {
                                if (!isAdded) {
                                    show(this@AgreementDialogFragmentV2.activity.fragmentManager, WebViewDialogFragment.TAG)
                                }
                            }
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // Links are drawn in the xdg_color_15c5ce colour without an underline.
                            ds.color = (ResourcesCompat.getColor(resources, R_2.color.xdg_color_15c5ce, null))
                            ds.isUnderlineText = false
                        }

                    }, spanStart, spanEnd, flags)
                }
            }
        }
        return htmlText
    }

    /**
     * Options drive a three-state select-all icon. All selected gives the checked icon and sets
     * the flag true; none selected gives the unchecked icon; anything else gives the mid-state
     * icon, and both of those set the flag false. Empty or missing options skip this part
     * entirely.
     */
    private fun checkOptionsStatus() {
        agreementWrapper?.options?.takeIf { it.isNotEmpty() }?.let {
            val allOptionsIsSelected = it.all { optionConfig -> optionConfig.isSelected }
            val allOptionsIsUnselected = it.none { optionConfig -> optionConfig.isSelected  }

            val iconId = if (allOptionsIsSelected) {
                isAllOptionsSelected = true
                R_2.drawable.icon_agreement_checkbox_rectangle_checked
            } else if (allOptionsIsUnselected) {
                isAllOptionsSelected = false
                R_2.drawable.icon_agreement_checkbox_rectangle_uncheck
            } else {
                isAllOptionsSelected = false
                R_2.drawable.icon_agreement_checkbox_rectangle_check_mid_status
            }

            ResourcesCompat.getDrawable(resources, iconId, null)?.apply {
                setBounds(0, 0, optionsCheckBoxSize, optionsCheckBoxSize)
            }.let { drawable ->
                tvAllOptionsController?.setCompoundDrawablesRelative(drawable, null, null, null)
            }
        }
        // The agree button looks enabled only when every required option is selected
        val enableAgree = agreementWrapper?.options?.filter { optionConfig ->
            optionConfig.required
        }?.all { optionConfig ->
            optionConfig.isSelected
        } ?: true
        // enableAgree is true when options are missing or none are required, since all on an empty
        // list is true. Only the background changes; a click still reaches onAgree, which handles
        // the unselected case.
        btnAgree?.setBackgroundResource(if (enableAgree) {
            R_2.drawable.xdg_agreement_positive_enable_button_bg
        } else {
            R_2.drawable.xdg_agreement_positive_disable_button_bg
        })
    }

    companion object {

        const val TAG = "AgreementNativeDialogFragment"

        /**
         * Bundle key under which newInstance stores the config and from which agreementWrapper
         * reads it back.
         */
        private const val EXTRA_AGREEMENT_CONFIG = "extra_agreement_config"

        /**
         * The config travels in the arguments Bundle, while the listener is only assigned as a
         * field on the new instance.
         */
        fun newInstance(config: AgreementConfigV2Wrapper,
                        listener: OnAgreementClickListener): AgreementDialogFragmentV2 {
            return AgreementDialogFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_AGREEMENT_CONFIG, config)
                }
                agreementClickListener = listener
            }
        }
    }

}
