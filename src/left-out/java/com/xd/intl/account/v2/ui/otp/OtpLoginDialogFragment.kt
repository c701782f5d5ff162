/*
 * Drives a dialog where the user enters a phone number or email address, asks for a one-time code
 * and submits it to log in, bind or unbind; otpType selects which of these variants runs. initView
 * looks up the views, sizes the content box, fills the texts for the chosen variant through
 * initOtpType and subscribes to the view model's state stream. Clicks become OtpAction values
 * passed to OtpViewModel.onAction. The OtpViewState values it emits come back on the main thread
 * and show loading, error tips, the resend countdown, a captcha dialog or the final result.
 * otpType must be final before mViewModel is first touched, because the lazy view model captures
 * it then. It survives recreation through the saved instance state bundle.
 */
package com.xd.intl.account.v2.ui.otp

import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat

import com.xd.intl.account.R
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.domain.model.EmailLoginReqParam
import com.xd.intl.account.v2.domain.model.EmailUnionToken
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.PhoneLoginReqParam
import com.xd.intl.account.v2.domain.model.PhoneUnionToken
import com.xd.intl.account.v2.widget.PhoneAreaSelectorWindow
import com.xd.intl.common.R as R2
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.entities.SubAgreement
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.ui.XDWebViewActivity
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSToastManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

import kotlin.math.min

/**
 * Acts as its own click listener, so the close button, area code label, send button and submit
 * button all share one onClick that switches on the view id.
 */
internal class OtpLoginDialogFragment : BaseDialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "EmailOtpDialogFragment"

        /**
         * Builds the area code list from the cached JSON. It falls back to the built-in entries
         * when the cache is absent, blank or parses to an empty list, so the result is never empty
         * and index 0 is always valid further down.
         */
        private fun getAreaCodeInfoList(): ArrayList<AreaCodeInfo> {
            val localAreaCodeInfoListStr = LocalCacheManager.getAreaCodeInfoListJsonStr()
            val localAreaCodeInfoList = if (localAreaCodeInfoListStr.isNullOrEmpty()) null else {
                val list =
                    ArrayList(
                        GsonUtils.json2List(
                            localAreaCodeInfoListStr,
                            Array<AreaCodeInfo>::class.java
                        )
                    )
                if (list.isEmpty()) null else list
            } ?: getDefaultAreaCodeInfo()

            // Moves the entry matching the current session's country code to the front. Index 0
            // needs no move, and -1 (no match or no session region) keeps the order. Example: with
            // [HK, TW, MO] and a TW session, TW is removed at index 1 and reinserted at 0, giving
            // [TW, HK, MO].
            val selectedIndex = localAreaCodeInfoList.indexOfFirst {
                it.region == CurrentSessionDataManager.getInstance().curSessionRegionInfo?.countryCode
            }
            if (selectedIndex > 0) {
                val removedItem = localAreaCodeInfoList.removeAt(selectedIndex)
                localAreaCodeInfoList.add(0, removedItem)
            }
            //默认以第一个为主
            localAreaCodeInfoList[0].isSelected = true

            return localAreaCodeInfoList
        }

        /**
         * Fallback list, used only when no usable cached list exists.
         */
        private fun getDefaultAreaCodeInfo() = arrayListOf(
            AreaCodeInfo("HK", "香港地區", "852", "HK +852"),
            AreaCodeInfo("TW", "台灣地區", "886", "TW +886"),
            AreaCodeInfo("MO", "澳門地區", "853", "MO +853"),
        )

        /**
         * The only place listener is assigned. otpType is set here right after construction,
         * before anything can touch the lazy view model.
         */
        fun newInstance(
            otpType: OtpType,
            listener: OnOtpResultListener
        ): OtpLoginDialogFragment {
            return OtpLoginDialogFragment().also {
                it.otpType = otpType
                it.listener = listener
            }
        }
    }

    /**
     * Default value only; newInstance or the restore in onCreate replaces it.
     */
    private var otpType: OtpType = EmailOtpType.Login
    private var flContentContainer: FrameLayout? = null
    private var llUnbindAccountContainer: LinearLayout? = null
    private var tvSendToTitle: TextView? = null
    private var tvUnbindAccount: TextView? = null
    private var llAccountInput: LinearLayout? = null
    private var tvPhoneAreaCode: TextView? = null
    private var etAccountInput: EditText? = null
    private var ivEtClear: ImageView? = null
    private var tvAccountInputError: TextView? = null
    private var llCodeInput: LinearLayout? = null
    private var tvSendCode: TextView? = null
    private var etCodeInput: EditText? = null
    private var tvCodeInputError: TextView? = null
    private var tvLogIn: TextView? = null
    private var tvBottomTips: TextView? = null

    private var llProtocolContainer: LinearLayout? = null
    private var tvUserAgreementTitle: TextView? = null
    private var tvPrivacyPolicyTitle: TextView? = null

    private var tvTitle: TextView? = null

    /**
     * Null after the system recreates the fragment, since only newInstance sets it. Every call
     * goes through ?., so results are then not delivered.
     */
    private var listener: OnOtpResultListener? = null

    /**
     * Built on first access. The same list instance is handed to the area selector window, and
     * code sends and logins read the area code from whichever entry has isSelected set.
     */
    private val phoneAreaCodeInfoList by lazy {
        return@lazy getAreaCodeInfoList()
    }

    /**
     * Lazy so it captures otpType as set by newInstance or restored in onCreate rather than the
     * default.
     */
    private val mViewModel by lazy { OtpViewModel(otpType) }

    /**
     * Holds the view-state subscription made in addViewStateObserver; cleared in onDestroy.
     */
    private val disposable = CompositeDisposable()
    /**
     * At most one timer runs, because countDownResendButton cancels the previous one before
     * replacing it.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_otp_login
    }

    override fun initView(view: View) {
        // Resize mode lets the dialog window shrink when the keyboard opens, so the inputs stay
        // reachable.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        view.findViewById<ImageView>(R.id.iv_close).also {
            it.setOnClickListener(this)
        }

        flContentContainer = view.findViewById(R.id.fl_content_container)

        tvTitle = view.findViewById<TextView>(R.id.tv_title)?.also {
            // The title shrinks uniformly between 10 and 14 in steps of 1 so long localized titles
            // fit on the line.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 10, 14, 1, 1)
        }

        llUnbindAccountContainer = view.findViewById(R.id.ll_unbind_account_container)
        tvSendToTitle = view.findViewById<TextView>(R.id.tv_send_to_title)?.also {
            it.text = getLocalizedString(R2.string.xdg_send_to)
        }
        tvUnbindAccount = view.findViewById(R.id.tv_unbind_account)

        llAccountInput = view.findViewById<LinearLayout>(R.id.ll_account_input)
        tvPhoneAreaCode = view.findViewById<TextView?>(R.id.tv_phone_area_code)?.also {
            it.setOnClickListener(this)
        }
        etAccountInput = view.findViewById(R.id.et_account_input)
        tvAccountInputError = view.findViewById(R.id.tv_account_input_error)
        ivEtClear = view.findViewById<ImageView>(R.id.iv_et_clear).also {
            // Emptying the text also triggers the text watcher below, which hides this clear
            // button again.
            it.setOnClickListener {
                etAccountInput?.setText("")
            }
        }

        llCodeInput = view.findViewById(R.id.ll_code_input)
        etCodeInput = view.findViewById(R.id.et_code_input)
        tvCodeInputError = view.findViewById(R.id.tv_code_input_error)
        tvSendCode = view.findViewById<TextView?>(R.id.tv_send_code)?.also {
            it.setOnClickListener(this)
        }
        tvLogIn = view.findViewById<TextView?>(R.id.tv_log_in)?.also {
            it.setOnClickListener(this)
        }

        llProtocolContainer = view.findViewById(R.id.ll_protocol_container)
        tvUserAgreementTitle =
            view.findViewById<TextView?>(R.id.tv_user_agreement_title)?.also {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 10, 13, 1, 1)
            }
        tvPrivacyPolicyTitle =
            view.findViewById<TextView?>(R.id.tv_privacy_policy_title)?.also {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 10, 13, 1, 1)
            }
        tvBottomTips = view.findViewById(R.id.tv_bottom_tips)

        flContentContainer?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the sizing runs once; assigning layoutParams below triggers
                // another layout pass that would otherwise call this again.
                flContentContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // 获取 flContentContainer 的布局参数
                val layoutParams: ViewGroup.MarginLayoutParams =
                    flContentContainer?.layoutParams as ViewGroup.MarginLayoutParams
                // 设置 flContentContainer 的宽度和高度
                layoutParams.width =
                    min(UIUtils.dp2px(296f), UIUtils.getScreenWidth().minus(UIUtils.dp2px(40f)))
                layoutParams.height =
                    min(UIUtils.dp2px(288f), UIUtils.getScreenHeight().minus(UIUtils.dp2px(44f)))
                // 刷新 flContentContainer 的布局
                flContentContainer?.layoutParams = layoutParams
            }
        })

        etCodeInput?.hint = getLocalizedString(R2.string.xdg_enter_the_code)
        tvSendCode?.text = getLocalizedString(R2.string.xdg_send_code)
        // Must come after every view is found, because it fills texts per otpType and, for
        // unbinding, immediately requests a code.
        initOtpType()

        // While an account error tip is showing, the error border set by showAccountInputErrorTips
        // is kept. Otherwise the border switches between the focused and unfocused stroke
        // drawables.
        etAccountInput?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (tvAccountInputError?.text.isNullOrEmpty().not()) return@OnFocusChangeListener
            llAccountInput?.setBackgroundResource(
                if (hasFocus) R.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle
                else R.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle
            )
        }
        etAccountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Typing clears the error text, which re-enables the focus-driven border changes
            // above; the error border itself stays until the next focus change.
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    ivEtClear?.visible()
                    tvAccountInputError?.text = ""
                } else {
                    ivEtClear?.gone()
                }
            }
        })

        // Same rule as the account field: an error tip on the code input pins its error border.
        etCodeInput?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (tvCodeInputError?.text.isNullOrEmpty().not()) return@OnFocusChangeListener
            llCodeInput?.setBackgroundResource(
                if (hasFocus) R.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle
                else R.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle
            )
        }
        etCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only clears the code error; there is no clear button for this field.
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    tvCodeInputError?.text = ""
                }
            }
        })
        // Subscribed last, after all views exist, since every state handler writes to them.
        addViewStateObserver()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Closing logs a cancel and reports a CancelException failure before dismissing, so
            // the caller gets a result even when the user backs out.
            R.id.iv_close -> {
                LoginLogger.getInstance().login2AuthorizeFailed("Login canceled")
                listener?.onResult(
                    Result.failure<Any>(
                        LoginException.CancelException()
                    )
                )
                dismissAllowingStateLoss()
            }

            R.id.tv_phone_area_code -> {
                // The keyboard is hidden before the popup so the popup is not covered by it.
                hideSoftInput()
                llAccountInput?.let {
                    // With a single entry there is nothing to choose, so no popup opens. The
                    // window is created on the first tap, anchored to the account row, and reused
                    // afterwards.
                    if (phoneAreaCodeInfoList.size > 1) {
                        if (phoneAreaSelectorWindow == null) {
                            phoneAreaSelectorWindow =
                                PhoneAreaSelectorWindow(activity, it, phoneAreaCodeInfoList).apply {
                                    // Only the visible label is updated here; later requests read
                                    // the area code from the entry flagged isSelected in the
                                    // shared list.
                                    setOnItemSelectedListener { areaCodeInfo ->
                                        tvPhoneAreaCode?.text = areaCodeInfo.areaCodeName
                                    }
                                    setOnFocusChangeListener { hasFocus ->
                                        tvPhoneAreaCode?.isSelected = hasFocus
                                    }
                                }
                        }
                        phoneAreaSelectorWindow?.show()
                    }
                }
            }

            R.id.tv_send_code -> {
                mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.SendCode))
                hideSoftInput()
                // Unbinding uses the account carried by otpType, because its input row is hidden.
                // Other variants read the typed text, or an empty string when the field is
                // missing, which validateAccount then rejects.
                when (otpType) {
                    is PhoneOtpType.Unbinding -> {
                        requestSendOtpCode((otpType as PhoneOtpType.Unbinding).account)
                    }

                    is EmailOtpType.Unbinding -> {
                        requestSendOtpCode((otpType as EmailOtpType.Unbinding).account)
                    }

                    else -> requestSendOtpCode(etAccountInput?.text?.toString() ?: "")
                }
            }

            R.id.tv_log_in -> {
                mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.LogIn))
                hideSoftInput()
                // Picks the account the same way as the send branch above, so validation sees the
                // same value that was used for sending.
                val account = when (otpType) {
                    is PhoneOtpType.Unbinding -> (otpType as PhoneOtpType.Unbinding).account
                    is EmailOtpType.Unbinding -> (otpType as EmailOtpType.Unbinding).account
                    else -> etAccountInput?.text?.toString() ?: ""
                }
                requestLogIn(account, etCodeInput?.text?.toString() ?: "")
            }
        }
    }

    private fun requestLogIn(account: String, code: String) {
        // Uses the non-short-circuit and, so both validators run and both error tips can appear at
        // once when both fields are empty.
        if (validateAccount(account) and validCodeInput(code)) {
            when (otpType) {
                PhoneOtpType.Login -> {
                    // Mobile is the selected area code and the typed number joined by a space; for
                    // example, area code 886 and input 912345678 give "886 912345678". The text is
                    // read again from the field rather than from the account parameter, which
                    // holds the same text in this variant.
                    mViewModel.onAction(
                        OtpAction.LogIn(
                            PhoneUnionToken(
                                mobile = "${
                                    phoneAreaCodeInfoList.firstOrNull { it.isSelected }?.areaCode
                                } ${etAccountInput?.text?.toString()}",
                                code = etCodeInput?.text?.toString()
                            )
                        )
                    )
                }

                PhoneOtpType.Binding -> {
                    mViewModel.onAction(
                        OtpAction.Bind(
                            PhoneUnionToken(
                                mobile = "${
                                    phoneAreaCodeInfoList.firstOrNull { it.isSelected }?.areaCode
                                } ${etAccountInput?.text?.toString()}",
                                code = etCodeInput?.text?.toString()
                            )
                        )
                    )
                }

                is PhoneOtpType.Unbinding -> {
                    // Unbinding sends only the entry type and the code; the account is not part of
                    // the request.
                    mViewModel.onAction(
                        OtpAction.Unbind(
                            UnbindTypeBean(
                                LoginEntryType.PHONE.type, etCodeInput?.text?.toString()
                            )
                        )
                    )
                }

                // Email login sends the typed address and code as an EmailUnionToken; binding
                // below sends the same token through OtpAction.Bind instead.
                EmailOtpType.Login -> {
                    mViewModel.onAction(
                        OtpAction.LogIn(
                            EmailUnionToken(
                                email = etAccountInput?.text?.toString(),
                                code = etCodeInput?.text?.toString()
                            )
                        )
                    )
                }

                EmailOtpType.Binding -> {
                    mViewModel.onAction(
                        OtpAction.Bind(
                            EmailUnionToken(
                                email = etAccountInput?.text?.toString(),
                                code = etCodeInput?.text?.toString()
                            )
                        )
                    )
                }

                is EmailOtpType.Unbinding -> {
                    mViewModel.onAction(
                        OtpAction.Unbind(
                            UnbindTypeBean(
                                LoginEntryType.EMAIL.type, etCodeInput?.text?.toString()
                            )
                        )
                    )
                }
            }
        }
    }


    /**
     * Subscribes on the io scheduler and observes on the main thread, so every branch below may
     * update views directly.
     */
    private fun addViewStateObserver() {
        disposable.add(
            mViewModel.viewStateSubject.subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                when (it) {
                    is OtpViewState.Loading -> {
                        if (it.isLoading) {
                            // Loading states drive one shared global loading indicator, which is
                            // shown and dismissed by the flag.
                            TDSToastManager.instance().showLoading(activity)
                        } else {
                            TDSToastManager.instance().dismiss()
                        }
                    }

                    is OtpViewState.ShowAccountErrorTips -> {
                        showAccountInputErrorTips(it.message)
                    }

                    is OtpViewState.ShowCodeErrorTips -> {
                        showCodeInputErrorTips(it.message)
                    }

                    is OtpViewState.ShowCountDownTimer -> {
                        // A successful send shows a toast and starts the resend countdown with the
                        // server's resend time.
                        ToastUtils.showShort(
                            activity,
                            getLocalizedString(R2.string.xdg_code_send_tips)
                        )
                        countDownResendButton(it.codeSendResult)
                    }

                    is OtpViewState.ShowRiskView -> {
                        // A risk check opens the captcha; its token is then used to retry the send
                        // in showRiskView.
                        mViewModel.trackEvent(OtpLogEvent.CaptchaPageView(it.captchaScene))
                        showRiskView(it.captchaScene)
                    }

                    is OtpViewState.ShowToastMessage -> {
                        ToastUtils.showShort(activity, it.message)
                    }

                    is OtpViewState.UnionLoginSuccess -> {
                        // Login success hands the access token to the listener, then closes the
                        // dialog.
                        LoginLogger.getInstance().login2AuthorizeSuccess()
                        listener?.onResult(Result.success(it.accessToken))
                        dismissAllowingStateLoss()
                    }

                    is OtpViewState.BindProcessResult -> {
                        // Bind results are also reported as success, carrying the bind status
                        // object, and the dialog closes.
                        listener?.onResult(Result.success(it.bindStatusBean))
                        dismissAllowingStateLoss()
                    }

                    is OtpViewState.EmailConflictError -> {
                        // Error handling is delegated to ErrorHandler. When it asks for a UI
                        // update, the server message is shown under the code input, or a generic
                        // retry text when that message is null.
                        ErrorHandler.handleAccountError(
                            activity, it.networkError,
                            autoHandleUnknowError = {},
                            notifyUIUpdate = {
                                showCodeInputErrorTips(
                                    it.networkError.errorMsg ?: getLocalizedString(
                                        R2.string.tds_network_error_safe_retry
                                    )
                                )
                            })
                    }
                }
            })
    }

    /**
     * Opens the captcha dialog as a child fragment. A successful result carries a token that is
     * passed as ruid when the code send is repeated.
     */
    private fun showRiskView(captchaScene: String) {
        CaptchaDialogFragment.newInstance(captchaScene,
            object : CaptchaDialogFragment.ICaptchaResultListener {
                override fun onCaptchaResult(result: Result<String>) {
                    if (result.isSuccess) {
                        mViewModel.trackEvent(OtpLogEvent.CaptchaSuccess(captchaScene))
                        val rToken = result.getOrNull()
                        // A failed captcha or an empty token does nothing, so the user must press
                        // send again.
                        if (rToken.isNullOrEmpty().not()) {
                            when (otpType) {
                                is EmailOtpType.Unbinding -> {
                                    requestSendOtpCode(
                                        (otpType as EmailOtpType.Unbinding).account,
                                        rToken
                                    )
                                }

                                is PhoneOtpType.Unbinding -> {
                                    requestSendOtpCode(
                                        (otpType as PhoneOtpType.Unbinding).account,
                                        rToken
                                    )
                                }

                                else -> {
                                    requestSendOtpCode(
                                        etAccountInput?.text?.toString() ?: "",
                                        rToken
                                    )
                                }
                            }
                        }
                    }
                }
            }).show(childFragmentManager, "CaptchaDialogFragment")
    }

    /**
     * Produces the key written by onSaveInstanceState. These strings must match the ones onCreate
     * switches on, or restoration falls back to email login.
     */
    private fun generateOptTypeString(type: OtpType): String {
        return when (type) {
            PhoneOtpType.Login -> "PhoneLogin"
            PhoneOtpType.Binding -> "PhoneBinding"
            is PhoneOtpType.Unbinding -> "PhoneUnbinding"
            EmailOtpType.Login -> "EmailLogin"
            EmailOtpType.Binding -> "EmailBinding"
            is EmailOtpType.Unbinding -> "EmailUnbinding"
        }
    }

    /**
     * Disables the send button and counts down once per second, then re-enables it with retry
     * text.
     */
    private fun countDownResendButton(codeSendResult: CodeSendResult) {
        tvSendCode?.isEnabled = false
        countDownTimer?.cancel()
        // The server's resend time is in seconds; zero or negative falls back to 60. Example:
        // resendTime 30 gives a 30 000 ms timer.
        val min: Int = codeSendResult.resendTime.takeIf {
            it > 0
        } ?: 60
        countDownTimer = object : CountDownTimer(min * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 29 500 ms remaining shows as "29 s".
                tvSendCode?.text = "${millisUntilFinished / 1000} s"
                tvSendCode?.setTextColor(resources.getColor(R2.color.xdg_color_cacaca))
            }

            override fun onFinish() {
                tvSendCode?.text = getLocalizedString(R2.string.xdg_retry)
                tvSendCode?.isEnabled = true
                // Restores the pressable colour selector that the ticks replaced with the grey
                // colour.
                tvSendCode?.setTextColor(resources.getColorStateList(R.color.xd_acc_color_selector_send_text_press_status))
            }
        }
        countDownTimer?.start()
    }

    /**
     * Marks the code row with the error border and shows the message. The focus listener leaves
     * the border alone while the text is non-empty.
     */
    private fun showCodeInputErrorTips(msg: String) {
        llCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvCodeInputError?.text = msg
    }

    /**
     * The account counterpart of showCodeInputErrorTips; typing into the field clears the text
     * again.
     */
    private fun showAccountInputErrorTips(msg: String) {
        llAccountInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvAccountInputError?.text = msg
    }

    /**
     * Logs a page view, then configures the title, input hints, input type, button text, footer
     * and which account row is visible for each variant.
     */
    private fun initOtpType() {
        mViewModel.trackEvent(OtpLogEvent.PageView)
        when (otpType) {
            PhoneOtpType.Login -> {
                tvTitle?.text = getLocalizedString(R2.string.xdg_phone_login_title)
                tvPhoneAreaCode?.visible()
                // Shows the first entry's label, which getAreaCodeInfoList has placed and flagged
                // as selected.
                tvPhoneAreaCode?.text = phoneAreaCodeInfoList.takeIf {
                    it.isNotEmpty()
                }?.let {
                    it[0].areaCodeName
                }
                // Needed whenever the area code label is shown so its end arrow gets a fixed size.
                setupPhoneAreaCodeArrowBounds()

                etAccountInput?.hint = getLocalizedString(R2.string.xdg_phone_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_PHONE
                tvLogIn?.text = getLocalizedString(R2.string.xdg_log_in)

                // Login variants show the agreement links; binding and unbinding hide them and
                // show a footer tip instead.
                setupSubAgreement()

                tvBottomTips?.gone()
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            PhoneOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(R2.string.xdg_phone_bind_title)
                tvPhoneAreaCode?.text = phoneAreaCodeInfoList.takeIf {
                    it.isNotEmpty()
                }?.let {
                    it[0].areaCodeName
                }
                tvPhoneAreaCode?.visible()
                setupPhoneAreaCodeArrowBounds()

                etAccountInput?.hint = getLocalizedString(R2.string.xdg_phone_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_PHONE
                tvLogIn?.text = getLocalizedString(R2.string.tds_bind)

                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                // Binding shows a footer pointing to customer service, with that phrase
                // highlighted.
                tvBottomTips?.text = generateCustomerServiceTipsSpanned()

                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            is PhoneOtpType.Unbinding -> {
                // Unbinding hides the input row and shows the fixed account read-only.
                val account = (otpType as PhoneOtpType.Unbinding).account
                tvTitle?.text = getLocalizedString(R2.string.xdg_enter_code_tips)
                tvLogIn?.text = getLocalizedString(R2.string.xdg_verify)

                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                tvBottomTips?.text = getLocalizedString(R2.string.xdg_unbind_bottom_tips)
                // The code is sent right away on open because the account is already known.
                // validateAccount only blocks this when the account is empty.
                requestSendOtpCode(account)

                llAccountInput?.gone()
                llUnbindAccountContainer?.visible()
                tvUnbindAccount?.text = account
            }

            EmailOtpType.Login -> {
                tvTitle?.text = getLocalizedString(R2.string.xdg_email_login_title)
                // Email variants hide the area code label and switch the keyboard to email-address
                // input.
                tvPhoneAreaCode?.gone()

                etAccountInput?.hint = getLocalizedString(R2.string.xdg_email_input_hint)
                etAccountInput?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                tvLogIn?.text = getLocalizedString(R2.string.xdg_log_in)

                setupSubAgreement()

                tvBottomTips?.gone()
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            EmailOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(R2.string.xdg_email_bind_title)
                tvPhoneAreaCode?.gone()

                etAccountInput?.hint = getLocalizedString(R2.string.xdg_email_input_hint)
                etAccountInput?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                tvLogIn?.text = getLocalizedString(R2.string.tds_bind)

                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                tvBottomTips?.text = generateCustomerServiceTipsSpanned()

                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            is EmailOtpType.Unbinding -> {
                val account = (otpType as EmailOtpType.Unbinding).account
                tvTitle?.text = getLocalizedString(R2.string.xdg_enter_code_tips)
                tvPhoneAreaCode?.gone()
                tvLogIn?.text = getLocalizedString(R2.string.xdg_verify)

                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                tvBottomTips?.text = getLocalizedString(R2.string.xdg_unbind_bottom_tips)
                requestSendOtpCode(account)

                llAccountInput?.gone()
                llUnbindAccountContainer?.visible()
                tvUnbindAccount?.text = account
            }
        }
    }

    /**
     * Shows the agreement row and binds both links to URLs from the cached server config, or to
     * built-in defaults when no config is cached.
     */
    private fun setupSubAgreement() {
        llProtocolContainer?.visible()
        val agreementList = LocalCacheManager.getServerAgreementConfigV2Cache()?.agreements ?: listOf(
            SubAgreement(
                "terms-of-service",
                "https://protocol.example/sdk-agreement-1.0.0.html"
            ),
            SubAgreement(
                "privacy-policy",
                "https://protocol.example/sdk-privacy-1.0.0.html"
            )
        )
        tvUserAgreementTitle?.let {
            // Looks up the entry by type; a missing entry or an empty URL falls back to the
            // built-in link.
            val url = agreementList.find {
                it.type == "terms-of-service"
            }?.url?.takeIf {
                it.isNotEmpty()
            } ?: "https://protocol.example/sdk-agreement-1.0.0.html"
            val title = getLocalizedString(R2.string.xdg_user_agreement)
            it.text = title
            it.setOnClickListener {
                mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.UserAgreement))
                XDWebViewActivity.launchActivity(activity, url, title)
            }
        }
        tvPrivacyPolicyTitle?.let {
            // Same lookup for the privacy policy; each click is logged before the web page opens.
            val url = agreementList.find {
                it.type == "privacy-policy"
            }?.url?.takeIf {
                it.isNotEmpty()
            } ?: "https://protocol.example/sdk-privacy-1.0.0.html"
            val title = getLocalizedString(R2.string.xdg_privacy_policy)
            it.text = title
            it.setOnClickListener {
                mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.PrivacyPolicy))
                XDWebViewActivity.launchActivity(activity, url, title)
            }
        }
    }

    /**
     * Index 2 of the relative compound drawables is the end drawable. Giving it 16 dp square
     * bounds sizes the arrow whatever its intrinsic size.
     */
    private fun setupPhoneAreaCodeArrowBounds() {
        val size = UIUtils.dp2px(16f)
        tvPhoneAreaCode?.compoundDrawablesRelative?.get(2)?.setBounds(0, 0, size, size)
    }

    /**
     * Formats the customer service tip and makes the customer service phrase bold and dark.
     */
    private fun generateCustomerServiceTipsSpanned(): Spanned {
        val customerService = getLocalizedString(R2.string.xdg_customer_service)
        // Locale.US keeps the formatting independent of the device locale; the localized phrase is
        // inserted as the format argument.
        val tips = String.format(
            Locale.US,
            getLocalizedString(R2.string.xdg_login_contact_customer_service_tips),
            customerService
        )
        return SpannableString(tips).also {
            if (tips.contains(customerService)) {
                // Spans cover the first occurrence of the phrase. Example: for "Please contact
                // Support" with the phrase "Support", start is 15 and end is 22.
                val start = tips.indexOf(customerService)
                val end = start + customerService.length
                // The range check skips the spans when the phrase has no characters, because start
                // and end would then be equal.
                if (start in 0..<end) {
                    try {
                        it.setSpan(
                            ForegroundColorSpan(
                                ResourcesCompat.getColor(
                                    LifeUtil.getApp().resources,
                                    R2.color.xdg_color_111111,
                                    null
                                )
                            ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        it.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Validates the account, then sends the code request that fits the variant. ruid is the
     * captcha token, which is null on the first attempt and set on a retry from showRiskView.
     */
    private fun requestSendOtpCode(account: String, ruid: String? = null) {
        if (validateAccount(account)) {
            when (otpType) {
                PhoneOtpType.Login, PhoneOtpType.Binding -> {
                    mViewModel.onAction(
                        OtpAction.SendCode(
                            PhoneLoginReqParam(
                                countryCode = phoneAreaCodeInfoList.firstOrNull { it.isSelected }?.areaCode
                                    ?: "", phone = account
                            ), ruid
                        )
                    )
                }

                is PhoneOtpType.Unbinding -> {
                    // Unbind sends use empty request params; the account passed in serves only the
                    // emptiness check.
                    mViewModel.onAction(
                        OtpAction.SendCode4Unbind(
                            PhoneLoginReqParam(),
                            ruid
                        )
                    )
                }

                EmailOtpType.Login, EmailOtpType.Binding -> {
                    mViewModel.onAction(
                        OtpAction.SendCode(
                            EmailLoginReqParam(
                                email = account,
                            ), ruid
                        )
                    )
                }

                is EmailOtpType.Unbinding -> {
                    mViewModel.onAction(
                        OtpAction.SendCode4Unbind(
                            EmailLoginReqParam(), ruid
                        )
                    )
                }
            }
        }
    }

    /**
     * Only rejects an empty code; format and length are left to the server.
     */
    private fun validCodeInput(code: String): Boolean {
        return if (code.isEmpty()) {
            showCodeInputErrorTips(getLocalizedString(R2.string.xdg_code_input_invalid_tips))
            false
        } else true
    }

    /**
     * Only rejects an empty account. The tip wording depends on whether otpType is a phone or an
     * email variant.
     */
    private fun validateAccount(account: String): Boolean {
        return if (account.isEmpty()) {
            showAccountInputErrorTips(
                if (otpType is PhoneOtpType) getLocalizedString(R2.string.xdg_phone_input_invalid_tips) else {
                    getLocalizedString(
                        R2.string.xdg_email_input_invalid_tips
                    )
                }
            )
            false
        } else true
    }

    /**
     * Created on the first area code tap and kept for the fragment's lifetime.
     */
    private var phoneAreaSelectorWindow: PhoneAreaSelectorWindow? = null

    /**
     * On recreation, rebuilds otpType from the saved key and account. This must happen here,
     * before anything reads the lazy mViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only runs when restoring; a fresh instance keeps the type set by newInstance.
        savedInstanceState?.let {
            otpType = when (it.getString("otpType")) {
                "EmailLogin" -> EmailOtpType.Login
                "PhoneBinding" -> PhoneOtpType.Binding
                "PhoneUnbinding" -> PhoneOtpType.Unbinding(it.getString("unbind_extra_account") ?: "")
                "EmailBinding" -> EmailOtpType.Binding
                "PhoneLogin" -> PhoneOtpType.Login
                "EmailUnbinding" -> EmailOtpType.Unbinding(
                    it.getString("unbind_extra_account") ?: ""
                )

                else -> EmailOtpType.Login
            }
        }

    }

    /**
     * Cancels the timer so no tick touches views or resources afterwards, then releases the view
     * model and the state subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        mViewModel.clear()
        disposable.clear()
    }

    /**
     * Saves the variant key and, for unbinding, the account; other variants store an empty string.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString("otpType", generateOptTypeString(otpType))
        outState?.putString(
            "unbind_extra_account",
            when (otpType) {
                is PhoneOtpType.Unbinding -> (otpType as PhoneOtpType.Unbinding).account
                is EmailOtpType.Unbinding -> (otpType as EmailOtpType.Unbinding).account
                else -> ""
            }
        )
    }

    /**
     * Clearing focus also fires the focus listeners, which restore the unfocused border unless an
     * error tip is showing; the keyboard is then hidden through the window insets controller.
     */
    private fun hideSoftInput() {
        etAccountInput?.clearFocus()
        etCodeInput?.clearFocus()
        flContentContainer?.also {
            ViewCompat.getWindowInsetsController(it)?.hide(WindowInsetsCompat.Type.ime())
        }
    }

    /**
     * Receives an access token on login success, the bind status object on a bind result, or a
     * failure with CancelException when the user closes the dialog.
     */
    interface OnOtpResultListener {
        fun onResult(e: Result<Any>)
    }
}
