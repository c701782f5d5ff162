/*
 * Shows a notice that the agreements have not been accepted, with two buttons and scrollable text.
 * Each button reports its choice to an optional listener and then dismisses the dialog. A back
 * press is reported the same way as the negative button. The listener is held in a field set by
 * newInstance.
 */
package com.xd.sdk.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.xd.sdk.common.R
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.ui.BaseDialogFragment

class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    fun interface IButtonClickListener {
        fun onButtonClick(isPositiveButton: Boolean)
    }

    companion object {

        const val TAG = "UncheckAgreementTipsDialogFragment"

        /**
         * The listener may be null; the clicks still dismiss the dialog.
         */
        fun newInstance(listener: IButtonClickListener?): UncheckAgreementTipsDialogFragment = UncheckAgreementTipsDialogFragment().apply {
            buttonClickListener = listener
        }
    }

    private var buttonClickListener: IButtonClickListener? = null

    override fun getLayoutResId() = R.layout.dialog_agreement_disagree_tips

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_tips)?.apply {
            text = Res.getStringValue(
                activity,
                "xdg_agreement_agree_all_dialog_content"
            )

            // Lets long tip text scroll inside the TextView.
            movementMethod = ScrollingMovementMethod.getInstance()
        }

        view.findViewById<TextView>(R.id.btn_disagree)?.apply {
            text = Res.getStringValue(
                activity,
                "xdg_agreement_agree_all_dialog_negative_button"
            )

            setOnClickListener {
                // false means the user declined.
                buttonClickListener?.onButtonClick(false)
                dismissAllowingStateLoss()
            }
        }

        view.findViewById<TextView>(R.id.btn_check_protocol)?.apply {
            text = Res.getStringValue(
                activity,
                "xdg_agreement_agree_all_dialog_positive_button"
            )

            setOnClickListener {
                // true means the user chose to check the agreements.
                buttonClickListener?.onButtonClick(true)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        // Counts as declining and is reported before the base back handling.
        buttonClickListener?.onButtonClick(false)
        super.onDialogBackPressed()
    }
}
