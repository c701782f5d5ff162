/*
 * Builds a license alert view whose content is switched between a region chooser, an install/open
 * prompt, and a loading indicator. Its views are inflated into the view itself in init, and the
 * child views are looked up lazily. setType stores the mode, shows one of three containers, and
 * wires click handling for the buttons that mode shows. onClick then sends each tap to the
 * registered OnAlertViewClickListener, using the stored mode to decide what the shared install
 * button means. setType should be called before clicks are expected, because until then no button
 * has a listener.
 */
package com.taptap.sdk.license.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.license.R

class TapLicenseAlertView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), OnClickListener {
    /**
     * Each lazy lookup runs on first access, so it must come after the layout is inflated in init;
     * earlier access would find nothing and the !! would throw.
     */
    private val mDialogRoot: FrameLayout by lazy { findViewById<FrameLayout>(R.id.dialog_root)!! }
    private val mCloseButton: ImageView by lazy { findViewById<ImageView>(R.id.dialog_close_button)!! }
    private val mChooseContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.dialog_choose_container)!! }
    private val mOpenTapCNButton: LinearLayout by lazy { findViewById<LinearLayout>(R.id.dialog_open_cn_button)!! }
    private val mOpenTapGlobalButton: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.dialog_open_global_button)!!
    }
    private val mChooseCnIcon: ImageView by lazy { findViewById<ImageView>(R.id.dialog_choose_cn_iv)!! }
    private val mChooseCnTitle: TextView by lazy { findViewById<TextView>(R.id.dialog_choose_cn_tv)!! }

    private val mChooseGlobalIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.dialog_choose_global_iv)!!
    }
    private val mChooseGlobalTitle: TextView by lazy {
        findViewById<TextView>(R.id.dialog_choose_global_tv)!!
    }

    private val mInstallContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.dialog_install_container)!! }
    private val mInstallMessage: TextView by lazy { findViewById<TextView>(R.id.dialog_install_message)!! }
    private val mInstallButton: TextView by lazy { findViewById<TextView>(R.id.dialog_install_button)!! }
    private val mChooseDialogTitle: TextView by lazy {
        findViewById<TextView>(R.id.license_dialog_choose_title_tv)!!
    }
    private val mCheckLicenseTitle: TextView by lazy {
        findViewById<TextView>(R.id.dialog_check_license_tv)!!
    }
    private val mLoadingContainer: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.dialog_loading_container)!!
    }

    /**
     * Nullable, so taps before setOnAlertClickListener is called are silently dropped by the safe
     * calls in onClick.
     */
    private var mAlertClickListener: OnAlertViewClickListener? = null

    // 0: choose region, 1: download TapTap, 2: no license, 3: checking license
    private var mType = -1

    /**
     * Inflation has to happen first, because the title assignments below trigger the lazy lookups.
     * The titles set here are localized defaults that setChooseRes may later replace.
     */
    init {
        View.inflate(context, R.layout.layout_dialog, this)
        mChooseDialogTitle.text = TapLocalizeUtil.getLocalizedString(
            R.string.license_dialog_choose_title
        )
        mChooseCnTitle.text = TapLocalizeUtil.getLocalizedString(
            R.string.license_dialog_choose_tap_cn
        )
        mChooseGlobalTitle.text = TapLocalizeUtil.getLocalizedString(
            R.string.license_dialog_choose_tap_global
        )
        mCheckLicenseTitle.text = TapLocalizeUtil.getLocalizedString(
            R.string.license_checking_license
        )
    }

    /**
     * Matches views by reference identity against the cached children, so only those exact
     * instances trigger callbacks.
     */
    override fun onClick(v: View) {
        when {
            v === mCloseButton -> {
                mAlertClickListener?.onCancel()
            }
            v === mOpenTapCNButton -> {
                mAlertClickListener?.onOpenTapTapCN()
            }
            v === mOpenTapGlobalButton -> {
                mAlertClickListener?.onOpenTapTapGlobal()
            }
            v === mInstallButton -> {
                // The install button is shared by modes 1 and 2, so its meaning comes from mType.
                // For mode 3, or the initial -1, a tap does nothing.
                when (mType) {
                    1 -> {
                        mAlertClickListener?.onDownloadTapTap()
                    }
                    2 -> {
                        mAlertClickListener?.onNoLicense()
                    }
                }
            }
        }
    }

    /**
     * A null argument leaves that side's icon and title untouched. A non-null item always replaces
     * the icon, but a null or empty label keeps the current title, for example the localized
     * default set in init.
     */
    fun setChooseRes(cn: TapIconTitle?, global: TapIconTitle?) {
        if (cn != null) {
            mChooseCnIcon.setImageDrawable(cn.drawable)
            cn.label?.let {
                if (it.isNotEmpty()) {
                    mChooseCnTitle.text = it
                }
            }
        }

        if (global != null) {
            mChooseGlobalIcon.setImageDrawable(global.drawable)
            global.label?.let {
                if (it.isNotEmpty()) {
                    mChooseGlobalTitle.text = it
                }
            }
        }
    }

    fun setOnAlertClickListener(listener: OnAlertViewClickListener) {
        mAlertClickListener = listener
    }

    /**
     * Values other than 0 to 3 only update mType and hide the close button, leaving containers as
     * they were.
     */
    fun setType(type: Int) {
        mType = type
        // Only mode 0 changes the root background, so switching from 0 to another mode keeps that
        // background.
        if (type == 0) {
            mDialogRoot.setBackgroundResource(R.drawable.bg_dialog_open)
            mChooseContainer.visibility = VISIBLE
            mInstallContainer.visibility = GONE
            mLoadingContainer.visibility = GONE
            // Click listeners are attached here rather than in init, so the region buttons react
            // only once mode 0 has been set.
            mOpenTapCNButton.setOnClickListener(this)
            mOpenTapGlobalButton.setOnClickListener(this)
        }

        if (mType == 1) {
            mChooseContainer.visibility = GONE
            mInstallContainer.visibility = VISIBLE
            mLoadingContainer.visibility = GONE
            mInstallMessage.text = TapLocalizeUtil.getLocalizedString(
                R.string.license_alert_download_taptap
            )
            mInstallButton.text = TapLocalizeUtil.getLocalizedString(
                R.string.license_download_taptap
            )
            // Modes 1 and 2 reuse the same message and button views, differing only in their text
            // and in the callback onClick chooses.
            mInstallButton.setOnClickListener(this)
        }

        if (mType == 2) {
            mChooseContainer.visibility = GONE
            mInstallContainer.visibility = VISIBLE
            mLoadingContainer.visibility = GONE
            mInstallMessage.text = TapLocalizeUtil.getLocalizedString(
                R.string.license_alert_license_no
            )
            mInstallButton.text = TapLocalizeUtil.getLocalizedString(
                R.string.license_open_taptap
            )
            mInstallButton.setOnClickListener(this)
        }

        // The loading mode attaches no listeners, and onClick ignores the install button while
        // mType is 3.
        if (mType == 3) {
            mChooseContainer.visibility = GONE
            mInstallContainer.visibility = GONE
            mLoadingContainer.visibility = VISIBLE
        }
        // Runs for every type, so the close button is hidden after any call to setType.
        mCloseButton.visibility = GONE
    }
}
