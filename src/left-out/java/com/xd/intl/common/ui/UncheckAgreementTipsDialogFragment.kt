/*
 * Shows a scrollable tip about the unchecked agreement with two buttons and reports the user's
 * choice to an optional listener passed to newInstance. The disagree button and the back key both
 * report false, the other button reports true, and both buttons then dismiss the dialog.
 */
package com.xd.intl.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res

class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG: String = "UncheckAgreementTipsDialogFragment"

        fun newInstance(listener: IButtonClickListener?): UncheckAgreementTipsDialogFragment {
            return UncheckAgreementTipsDialogFragment().apply {
                this.buttonClickListener = listener
            }
        }
    }


    fun interface IButtonClickListener {
        fun onButtonClick(agree: Boolean)
    }

    /**
     * Null when none was passed; every call uses a safe call, so the buttons then only dismiss the
     * dialog.
     */
    private var buttonClickListener: IButtonClickListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_agreement_disagree_tips
    }

    override fun initView(view: View) {
        val tvTips = view.findViewById<TextView>(R.id.tv_tips)
        tvTips?.let {
            it.text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_content")
            // Lets long tip text scroll inside the TextView itself.
            it.movementMethod = ScrollingMovementMethod.getInstance()
        }

        val btnDisagree = view.findViewById<TextView>(R.id.btn_disagree)
        btnDisagree?.let {
            it.text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_negative_button")
            it.setOnClickListener {
                buttonClickListener?.onButtonClick(
                    false
                )
                dismissAllowingStateLoss()
            }
        }

        val btnCheckProtocol = view.findViewById<TextView>(R.id.btn_check_protocol)
        btnCheckProtocol?.let {
            it.text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_positive_button")
            it.setOnClickListener {
                // True here means the user chose to go and check the protocol.
                buttonClickListener?.onButtonClick(
                    true
                )
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        // The back key counts as disagreement and is reported before the base handling runs.
        buttonClickListener?.onButtonClick(false)

        super.onDialogBackPressed()
    }
}
