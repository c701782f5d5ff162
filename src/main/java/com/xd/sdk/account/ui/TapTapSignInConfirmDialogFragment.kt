/*
 * Shows a TapTap one-key sign-in confirmation: a title with the game name in bold, a list of
 * permission scopes the user can toggle, and an agreement checkbox. initView wires the buttons,
 * fills the title and builds one row for each scope marked for display. Each row writes its toggle
 * back into the shared PermissionScopeConfig objects, which are read again when sign-in is
 * confirmed. Confirming with the agreement unchecked opens a second dialog whose confirm button
 * counts as agreement. Both paths pass the selected permission keys to the listener and dismiss;
 * close and back report a cancel.
 */
package com.xd.sdk.account.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.sdk.account.R as R_2
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.PermissionScopeConfig
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.WebViewDialogFragment
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.AppUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.UIUtils

import java.util.Locale

class TapTapSignInConfirmDialogFragment : BaseDialogFragment() {

    companion object {

        const val TAG: String = "TapTapSignInConfirmDialogFragment"
        /**
         * 用户授权协议
         */
        private const val AGREEMENT_URL: String =
            "https://developer.taptap.cn/docs/user-licence-service-agreement/"

        private const val AGREEMENT_TITLE: String = "" //协议标题为空
        @JvmStatic
        fun newInstance(listener: ITapSignInConfirmListener?): TapTapSignInConfirmDialogFragment {
            val fragment = TapTapSignInConfirmDialogFragment()
            // The listener lives only in this field, so every callback below silently does nothing
            // while it is null.
            fragment.confirmSignInListener = listener
            return fragment
        }
    }

    /**
     * 登录确认回调
     */
    private var confirmSignInListener: ITapSignInConfirmListener? = null

    /**
     * 协议选中状态View对象
     */
    private var ivAgreementCheckBox: ImageView? = null
    /**
     * 权限范围Container
     */
    private var llPermissionContainer: LinearLayout? = null
    private var tvPermissionTitle: TextView? = null

    /**
     * 权限列表
     */
    private var permissionScopeConfigList: List<PermissionScopeConfig>? = null

    /**
     * Base size in pixels: setupDialogSize uses the width as an upper bound and the height only as
     * a threshold in landscape.
     */
    private val mCommonDialogWidth by lazy {
        UIUtils.dp2px(335F)
    }
    private val mCommonDialogHeight by lazy {
        UIUtils.dp2px(288F)
    }

    /**
     * Total margin for both sides together, e.g. at density 3 this is 2 × 60 = 120px.
     */
    private val mDialogHorizontalPaddingSize by lazy {
        2 * UIUtils.dp2px(20F) // 左右各预留 20dp
    }
    private val mDialogVerticalPaddingSize by lazy {
        // 横向模式下：上下各预留 36dp
        2 * UIUtils.dp2px(36F)
    }


    /**
     * onOneKeySignIn receives the keys of the selected scopes; onSignInCancel fires on the close
     * button or back press.
     */
    interface ITapSignInConfirmListener {

        /**
         * 一键登录
         */
        fun onOneKeySignIn(permissionArray: Array<String>)

        /**
         * 取消登录
         */
        fun onSignInCancel()
    }

    override fun getLayoutResId(): Int {
        return R_2.layout.xd_acc_dialog_taptap_sign_in_confirm
    }

    override fun initView(view: View) {
        // Cancel is reported before dismissing, so the caller hears about it even though the
        // dialog is going away.
        view.findViewById<ImageView>(R_2.id.iv_close)?.setOnClickListener {
            this.confirmSignInListener?.onSignInCancel()
            this.dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(R_2.id.tv_one_key_sign_in_button)?.setOnClickListener {
            // When the helper returns true the click is dropped and sign-in is not started.
            if (CheckClickHelper.antiShakeClickWithTips()) {
                return@setOnClickListener
            }
            oneKeySignIn()
        }
        view.findViewById<LinearLayout>(R_2.id.ll_agreement_container) //协议区域-点击整体触发checkbox选中状态切换
            ?.setOnClickListener {
                // The field is read when the click happens, so assigning it a few lines later
                // still works; oneKeySignIn reads this same isSelected flag as the agreement
                // state.
                ivAgreementCheckBox?.apply {
                    this.isSelected = !this.isSelected //切换选中状态
                }
            }
        ivAgreementCheckBox =
            view.findViewById<ImageView>(R_2.id.iv_agreement_checkbox) //协议区域-checkbox
        view.findViewById<TextView>(R_2.id.tv_tap_agreement)
            ?.setOnClickListener { //协议区域-协议文字（点击跳转协议）
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@setOnClickListener
                }
                with(
                    WebViewDialogFragment.newInstance("", AGREEMENT_URL)
                ) {
                    if (this.isAdded) return@setOnClickListener
                    this.show(this@TapTapSignInConfirmDialogFragment.activity.fragmentManager,
                        WebViewDialogFragment.TAG)
                }
            }
        llPermissionContainer =
            view.findViewById<LinearLayout>(R_2.id.ll_permission_container) //权限内容Container
        tvPermissionTitle = view.findViewById<TextView>(R_2.id.tv_permission_title) //权限内容前面的标题
        //游戏名字，未配置时使用应用名
        val gameName = XDConfigManager.getInstance().xdConfig?.gameName?.takeIf {
            it.isNotEmpty()
        }.let { it ?: AppUtils.getAppName(activity) ?: "" }
        setPermissionScopeTitle(gameName)
        // This also fills permissionScopeConfigList, which both sign-in paths read later.
        setupPermissionScope()

        LoginLogger.getInstance().taptapAuthorizeConfirmPage()
    }

    /**
     * Reports the cancel first, then lets the base class handle the back press.
     */
    override fun onDialogBackPressed() {
        this.confirmSignInListener?.onSignInCancel()
        super.onDialogBackPressed()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // Example: screen 1080px at density 3 gives 335dp = 1005px against 1080 − 120 = 960px, so
        // the width becomes 960.
        val realWidth = mCommonDialogWidth.coerceAtMost(
            Res.getScreenWidth(activity) - mDialogHorizontalPaddingSize
        )
        // Landscape example at density 2: 288dp = 576px against a 600px screen minus 144px =
        // 456px, so the height is fixed at 456. A taller screen, or any other orientation, wraps
        // the content.
        val realHeight = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                if (mCommonDialogHeight > (Res.getScreenHeight(activity) - mDialogVerticalPaddingSize)) {
                    // 横屏模式下，如果弹窗高度大于屏幕高度-两边padding，那就让弹窗高度占满
                    Res.getScreenHeight(activity) - mDialogVerticalPaddingSize
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            else -> {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        super.setupDialogSize(realWidth, realHeight)
    }

    /**
     * 一键登录
     */
    private fun oneKeySignIn() {
        //如果协议没选中，提示用户选中协议
        ivAgreementCheckBox?.takeIf {
            // Only an unchecked box blocks sign-in. If the checkbox view was not found, the chain
            // yields null and sign-in goes ahead.
            !(it.isSelected)
        }?.run {
            showUncheckAgreementTips()
            return
        }

        //选中的权限列表
        permissionScopeConfigList?.filter {
            // Selection is taken from the config flags, so scopes hidden from the list still count
            // if flagged. A null list skips the listener call, but the dialog still dismisses.
            it.isSelected
        }?.map {
            it.permissionKey
        }?.toTypedArray()?.run {
            this@TapTapSignInConfirmDialogFragment.confirmSignInListener?.onOneKeySignIn(this)
        }
        this.dismissAllowingStateLoss()
    }

    private fun showUncheckAgreementTips() {

        val checkUserALotDialogTitle = "服务协议与隐私政策"
        val agreementKeyword = "《TapTap用户授权服务协议》"
        val confirmBtnText = "同意并继续"

        val checkUserALotDialogMessage = StringBuilder()
            .append("进入下一步前，请仔细阅读并同意")
            .append(agreementKeyword)
            .toString()

        // The keyword is appended last, so the span runs from this index to the end of the
        // message.
        val keywordStartIndex=checkUserALotDialogMessage.indexOf(agreementKeyword)
        with(SpannableString(checkUserALotDialogMessage)) {
            // If setSpan rejects the range, the error is printed and the message is shown without
            // the link.
            try {
                this.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewDialogFragment.newInstance(
                            AGREEMENT_TITLE, AGREEMENT_URL
                        ).apply {
                            if (this.isAdded) return
                            this.show(this@TapTapSignInConfirmDialogFragment.activity.fragmentManager,
                                WebViewDialogFragment.TAG)
                        }
                    }

                    // The link is drawn in the resource colour with no underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color =
                            this@TapTapSignInConfirmDialogFragment.activity.resources.getColor(com.xd.sdk.common.R_2.color.xdg_color_15c5ce)
                        ds.isUnderlineText = false
                    }
                }, keywordStartIndex, keywordStartIndex + agreementKeyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Confirming here counts as agreement: the same selected keys are sent and this
            // fragment is dismissed, while the checkbox itself stays unchecked.
            val dialogFragment = XDCommonDialog.newInstance(
                checkUserALotDialogTitle,
                this, false, "", confirmBtnText, null, null
            ) {
                //选中的权限列表
                this@TapTapSignInConfirmDialogFragment.permissionScopeConfigList?.filter {
                    it.isSelected
                }?.map {
                    it.permissionKey
                }?.toTypedArray()?.run {
                    this@TapTapSignInConfirmDialogFragment.confirmSignInListener?.onOneKeySignIn(this)
                }
                this@TapTapSignInConfirmDialogFragment.dismissAllowingStateLoss()
                false
            }
            dialogFragment.show(activity.fragmentManager, "XDCommonDialog")
        }

    }

    private fun setPermissionScopeTitle(gameName: String) {
        tvPermissionTitle?.run {
            // Locale.US keeps the formatting independent of the device locale; the template's
            // placeholder receives gameName.
            val originalStr = String.format(
                Locale.US,
                activity.getString(R_2.string.xd_acc_one_key_sign_in_permission_scope_title),
                gameName
            )

            val spannableString = SpannableString(originalStr)
            // Only the first match is styled. E.g. a template producing "Foo requests" gives start
            // 0 and end 3.
            val startIndex = originalStr.indexOf(gameName)
            val endIndex = startIndex + gameName.length
            // Skips styling when the name is not found (−1) or is empty.
            if (startIndex >= 0 && endIndex >= 0 && endIndex > startIndex) {
                //字体颜色
                spannableString.setSpan(
                    ForegroundColorSpan(Color.BLACK),
                    startIndex, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                //字体式样
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            this.text = spannableString
        }
    }

    private fun setupPermissionScope() {
        // The whole list is kept, hidden entries included, so their isSelected flags still reach
        // the listener.
        permissionScopeConfigList = TapOneKeySignInHelper.getPermissionScopeConfigList()?.apply {
            if (this.isNotEmpty()) {
                this.forEach { permissionScopeConfig ->
                    //过滤掉不需要展示的权限
                    if (!permissionScopeConfig.isSupportShowDescription) return@forEach
                    // Rows are added in list order, each bound to its own config object.
                    llPermissionContainer?.addView(generateScopeItemView(permissionScopeConfig))
                }
            }
        }
    }

    private fun generateScopeItemView(permissionScopeConfig: PermissionScopeConfig): View {

        fun View.bindData() {
            val ivCheckbox =
                this.findViewById<ImageView>(R_2.id.iv_item_permission_checkbox)!! //勾选框
            val tvPermissionScopeDetail =
                this.findViewById<TextView>(R_2.id.tv_item_permission_scope_detail)!! //权限描述
            tvPermissionScopeDetail.text = permissionScopeConfig.permissionDescription ?: ""
            //图标
            if (permissionScopeConfig.isEnable) {
                ivCheckbox.isEnabled = true
                // A disabled row keeps the checkbox's default selected state, but its config flag
                // is untouched and is still sent if true.
                ivCheckbox.isSelected = permissionScopeConfig.isSelected
            } else {
                ivCheckbox.isEnabled = false
            }
            //item点击回调
            this.setOnClickListener {
                if (!permissionScopeConfig.isEnable) return@setOnClickListener
                // The toggle is written back to the shared config object; this is the only way a
                // user's choice reaches oneKeySignIn.
                ivCheckbox.isSelected = !ivCheckbox.isSelected
                //同步选中状态到权限配置
                permissionScopeConfig.isSelected = ivCheckbox.isSelected
            }
        }

        // Passing the container with attachToRoot false gives the row its layout params;
        // setupPermissionScope attaches it afterwards.
        return LayoutInflater.from(activity).inflate(
            R_2.layout.xd_acc_item_permission_scope,
            llPermissionContainer,
            false
        ).apply {
            this.bindData()
        }
    }
}
