package com.xd.sdk.account.ui

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xd.sdk.common.R_2
import com.xd.sdk.core.ui.BaseDialogFragment

/**
 * A title, a content text and one or two buttons. The positive button confirms; the negative
 * button, the close icon and back cancel. Either way the dialog closes.
 */
class AccountSimpleContentDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "AccountSimpleContentDialog"

        /**
         * The listener is held in a field, like the other account dialogs', so a dialog that the
         * system re-creates reports nothing. A null negative text hides that button.
         */
        fun newInstance(
            title: String,
            content: SpannableString?,
            negativeText: String?,
            positiveText: String,
            listener: EventListener
        ): AccountSimpleContentDialog {
            return AccountSimpleContentDialog().apply {
                this.title = title
                this.content = content
                this.negativeText = negativeText
                this.positiveText = positiveText
                this.listener = listener
            }
        }
    }

    interface EventListener {
        fun onConfirmed()

        fun onCanceled()
    }

    private var title: String = ""
    private var content: SpannableString? = null
    private var negativeText: String? = null
    private var positiveText: String = ""
    private var listener: EventListener? = null

    override fun getLayoutResId(): Int = R_2.layout.xdg_simple_dialog

    override fun initView(view: View) {
        view.findViewById<TextView>(R_2.id.tv_dialog_title)?.text = title
        view.findViewById<TextView>(R_2.id.tv_dialog_content)?.text = content ?: ""
        view.findViewById<ImageView>(R_2.id.iv_close)?.setOnClickListener { cancel() }
        view.findViewById<TextView>(R_2.id.tv_left_button)?.apply {
            if (negativeText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                text = negativeText
                setOnClickListener { cancel() }
            }
        }
        view.findViewById<TextView>(R_2.id.tv_right_button)?.apply {
            text = positiveText
            setOnClickListener {
                listener?.onConfirmed()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        cancel()
    }

    private fun cancel() {
        listener?.onCanceled()
        dismissAllowingStateLoss()
    }
}
