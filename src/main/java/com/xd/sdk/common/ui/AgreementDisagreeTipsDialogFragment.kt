package com.xd.sdk.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.xd.sdk.common.R_2
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.ui.BaseDialogFragment

/**
 * Asked when the player declines the agreement: declining ends the game, so this lets them go
 * back to the agreement (onCheck) or confirm (onDisagree).
 */
class AgreementDisagreeTipsDialogFragment : BaseDialogFragment() {

    interface IButtonClickListener {
        fun onCheck()

        fun onDisagree()
    }

    companion object {

        const val TAG = "AgreementDisagreeTipsDialogFragment"

        fun newInstance(listener: IButtonClickListener?): AgreementDisagreeTipsDialogFragment =
            AgreementDisagreeTipsDialogFragment().apply {
                buttonClickListener = listener
            }
    }

    private var buttonClickListener: IButtonClickListener? = null

    override fun getLayoutResId() = R_2.layout.dialog_agreement_disagree_tips

    override fun initView(view: View) {
        view.findViewById<TextView>(R_2.id.tv_tips)?.apply {
            text = Res.getStringValue(activity, "xdg_decline_agreement_tips")
            movementMethod = ScrollingMovementMethod.getInstance()
        }

        view.findViewById<TextView>(R_2.id.btn_disagree)?.apply {
            text = Res.getStringValue(activity, "xdg_common_exit_game")
            setOnClickListener {
                dismissAllowingStateLoss()
                buttonClickListener?.onDisagree()
            }
        }

        view.findViewById<TextView>(R_2.id.btn_check_protocol)?.apply {
            text = Res.getStringValue(activity, "xdg_common_back")
            setOnClickListener {
                dismissAllowingStateLoss()
                buttonClickListener?.onCheck()
            }
        }
    }

    /**
     * Back returns to the agreement, like the back button; it never ends the game.
     */
    override fun onDialogBackPressed() {
        buttonClickListener?.onCheck()
        super.onDialogBackPressed()
    }
}
