/*
 * Runs a one-time-code dialog for six flows: phone or email login, binding, or unbinding an old
 * account. The OtpType set in newInstance (or restored in onCreate) decides which inputs initView
 * shows, and also selects the OtpViewModel that is built lazily from it. Button clicks validate
 * the inputs and turn them into OtpAction calls on the view model. A single viewStateSubject
 * subscription turns each OtpViewState back into UI changes, captcha prompts, the resend
 * countdown, or a Result sent to OnOtpResultListener before the dialog dismisses itself. The
 * subscription, the timer and the view model are torn down in onDestroy.
 */
package com.xd.sdk.account.v2.ui.otp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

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
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat

import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.utils.ErrorHandler
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.domain.model.EmailLoginReqParam
import com.xd.sdk.account.v2.domain.model.EmailUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.PhoneLoginReqParam
import com.xd.sdk.account.v2.domain.model.PhoneUnionToken
import com.xd.sdk.account.v2.widget.PhoneAreaSelectorWindow
import com.xd.sdk.common.R
import com.xd.sdk.account.R as AccountR
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.entities.SubAgreement
import com.xd.sdk.common.ui.CaptchaDialogFragment
import com.xd.sdk.common.ui.XDWebViewActivity
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

import java.util.Locale

/**
 * Border colours follow a simple rule: the focus listeners repaint a border only while that
 * field's error text is empty, so a red error border stays until the error text is cleared and
 * focus changes again.
 */
class OtpLoginDialogFragment : BaseDialogFragment(), View.OnClickListener {
    /**
     * Defaults to EmailOtpType.Login when neither newInstance nor a saved state sets it; onCreate
     * may overwrite it from the saved Bundle.
     */
    private var otpType: OtpType = EmailOtpType.Login
    /**
     * Receives exactly one Result per closing path: a failure with CancelException on close, or a
     * success carrying an access token or a bind status.
     */
    private var listener: OnOtpResultListener? = null

    private var flContentContainer: FrameLayout? = null
    private var tvTitle: TextView? = null
    private var llUnbindAccountContainer: LinearLayout? = null // 解绑账户
    private var tvSendToTitle: TextView? = null // Send to
    private var tvUnbindAccount: TextView? = null // 解绑账户
    private var llAccountInput: LinearLayout? = null // 账户输入框容器
    private var tvPhoneAreaCode: TextView? = null // 手机区号
    private var etAccountInput: EditText? = null // 账户输入框
    private var tvAccountInputError: TextView? = null // 账户输入错误提示
    private var ivEtClear: ImageView? = null // 输入框置空按钮
    private var llCodeInput: LinearLayout? = null // 验证码输入框容器
    private var etCodeInput: EditText? = null // 验证码输入框
    private var tvCodeInputError: TextView? = null // 验证码输入错误提示
    private var tvSendCode: TextView? = null // 发送验证码按钮
    private var tvLogIn: TextView? = null // 登錄按鈕
    private var llProtocolContainer: LinearLayout? = null // 協議容器
    private var tvUserAgreementTitle: TextView? = null // 用戶協議
    private var tvPrivacyPolicyTitle: TextView? = null // 隱私政策
    private var tvBottomTips: TextView? = null // 底部提示

    /**
     * Built once per fragment on first access. The region matching the current session comes first
     * and is marked selected, so the first item and the selected item start out as the same entry.
     */
    private val phoneAreaCodeInfoList: ArrayList<AreaCodeInfo> by lazy { getAreaCodeInfoList() }
    private var phoneAreaSelectorWindow: PhoneAreaSelectorWindow? = null

    /**
     * Lazy and built from otpType, so otpType must already hold its final value (set in
     * newInstance or restored in onCreate) before anything first touches mViewModel.
     */
    private val mViewModel: OtpViewModel by lazy { OtpViewModel(otpType) }

    /**
     * Only one countdown exists at a time; countDownResendButton cancels the previous one before
     * creating a new one.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Holds the view state subscription; it is disposed in onDestroy.
     */
    private val disposable = CompositeDisposable()

    companion object {
        const val TAG = "EmailOtpDialogFragment"

        private fun getAreaCodeInfoList(): ArrayList<AreaCodeInfo> {
            // The cached JSON is preferred. A null or empty string, or JSON that parses to an
            // empty list, falls back to the built-in default regions, so the list is never empty
            // when first() runs below.
            var areaCodeInfoListJsonStr = LocalCacheManager.getAreaCodeInfoListJsonStr()
            val areaCodeInfoList: ArrayList<AreaCodeInfo>?
            if (areaCodeInfoListJsonStr.isNullOrEmpty()) {
                areaCodeInfoList = getDefaultAreaCodeInfo()
            } else {
                areaCodeInfoList = arrayListOf<AreaCodeInfo>().apply {
                    addAll(GsonUtils.json2List(areaCodeInfoListJsonStr, Array<AreaCodeInfo>::class.java))
                }.takeIf { it.isNotEmpty() } ?: getDefaultAreaCodeInfo()
            }
            // 把本地的地区排在第一位
            var localAreaIndex = areaCodeInfoList.indexOfFirst { it.region == CurrentSessionDataManager.getInstance().getCurSessionRegionInfo()?.countryCode }
            // An index of 0 means the local region is already first, and -1 means it was not
            // found; in both cases the order is left unchanged. Example: local region at index 2
            // of [HK, TW, MO] gives [MO, HK, TW].
            if (localAreaIndex > 0) {
                val localAreaInfo = areaCodeInfoList.removeAt(localAreaIndex)
                areaCodeInfoList.add(0, localAreaInfo)
            }
            // Marks whichever entry ended up first as the selected area code; later lookups use
            // firstOrNull { it.isSelected }.
            areaCodeInfoList.first().apply { isSelected = true }
            return areaCodeInfoList
        }

        // Fallback list of three regions, all unselected; getAreaCodeInfoList selects one of them
        // afterwards.
        private fun getDefaultAreaCodeInfo(): ArrayList<AreaCodeInfo> {
            return arrayListOf(
                AreaCodeInfo(
                    region = "HK",
                    regionName = "香港地區",
                    areaCode = "852",
                    areaCodeName = "HK " + "+852",
                    isSelected = false
                ),
                AreaCodeInfo(
                    region = "TW",
                    regionName = "台灣地區",
                    areaCode = "886",
                    areaCodeName = "TW " + "+886",
                    isSelected = false
                ),
                AreaCodeInfo(
                    region = "MO",
                    regionName = "澳門地區",
                    areaCode = "853",
                    areaCodeName = "MO " + "+853",
                    isSelected = false
                )
            )
        }

        // otpType and listener are set as plain fields. otpType is also written to and read from
        // the saved state Bundle, while the listener exists only in memory.
        fun newInstance(otpType: OtpType, listener: OnOtpResultListener) = OtpLoginDialogFragment().apply {
            this.otpType = otpType
            this.listener = listener
        }
    }

    override fun getLayoutResId() = AccountR.layout.dialog_otp_login
    /**
     * Binds every view, sizes the card after its first layout, applies the per-type setup through
     * initOtpType, attaches the input listeners, and finally subscribes to view model states.
     */
    override fun initView(view: View) {
        // Resize mode lets the window shrink when the keyboard opens instead of covering the
        // inputs.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        view.findViewById<ImageView>(AccountR.id.iv_close)?.setOnClickListener(this)
        flContentContainer = view.findViewById(AccountR.id.fl_content_container)
        tvTitle = view.findViewById<TextView>(AccountR.id.tv_title)?.apply {
            // The title text shrinks in 1dp steps from 14dp down to 10dp so that long localized
            // titles still fit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        }
        llUnbindAccountContainer = view.findViewById(AccountR.id.ll_unbind_account_container)
        tvSendToTitle = view.findViewById<TextView>(AccountR.id.tv_send_to_title)?.apply { text = getLocalizedString(R.string.xdg_send_to) }
        tvUnbindAccount = view.findViewById(AccountR.id.tv_unbind_account)
        llAccountInput = view.findViewById(AccountR.id.ll_account_input)
        tvPhoneAreaCode = view.findViewById<TextView>(AccountR.id.tv_phone_area_code)?.apply { setOnClickListener(this@OtpLoginDialogFragment) }
        etAccountInput = view.findViewById(AccountR.id.et_account_input)
        tvAccountInputError = view.findViewById(AccountR.id.tv_account_input_error)
        // Clearing the text triggers the account TextWatcher, which then hides this button again.
        ivEtClear = view.findViewById<ImageView>(AccountR.id.iv_et_clear)?.apply { setOnClickListener { etAccountInput?.setText("") } }
        llCodeInput = view.findViewById(AccountR.id.ll_code_input)
        etCodeInput = view.findViewById(AccountR.id.et_code_input)
        tvCodeInputError = view.findViewById(AccountR.id.tv_code_input_error)
        tvSendCode = view.findViewById<TextView>(AccountR.id.tv_send_code)?.apply { setOnClickListener(this@OtpLoginDialogFragment) }
        tvLogIn = view.findViewById<TextView>(AccountR.id.tv_log_in)?.apply { setOnClickListener(this@OtpLoginDialogFragment) }
        llProtocolContainer = view.findViewById(AccountR.id.ll_protocol_container)
        // The agreement links use the same auto-size setup as the title, but with a 13dp maximum.
        tvUserAgreementTitle = view.findViewById<TextView>(AccountR.id.tv_user_agreement_title)?.apply {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP)
        }
        tvPrivacyPolicyTitle = view.findViewById<TextView>(AccountR.id.tv_privacy_policy_title)?.apply {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP)
        }
        tvBottomTips = view.findViewById(AccountR.id.tv_bottom_tips)

        // The card size is set once after its first layout pass; the listener removes itself first
        // so later layouts do not resize it again.
        flContentContainer?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener { // 布局完成后调整弹层尺寸
            override fun onGlobalLayout() {
                flContentContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val marginLayoutParams = flContentContainer?.layoutParams as ViewGroup.MarginLayoutParams
                val minWidth = UIUtils.dp2px(296f)
                val screenMinWidth = (UIUtils.getScreenWidth() - UIUtils.dp2px(40f)) //屏幕宽度留出40dp的边距
                // Width is the smaller of 296dp and the screen width minus 40dp. Example: on a
                // 320dp-wide screen the card is 280dp wide.
                marginLayoutParams.width = minWidth.coerceAtMost(screenMinWidth)
                val minHeight = UIUtils.dp2px(288f)//不大于屏幕高度的44dp边距
                val screenHeight = (UIUtils.getScreenHeight() - UIUtils.dp2px(44f))
                // Height is the smaller of 288dp and the screen height minus 44dp, so short
                // landscape screens still show the whole card.
                marginLayoutParams.height = minHeight.coerceAtMost(screenHeight)
                flContentContainer?.layoutParams = marginLayoutParams
            }
        })

        etCodeInput?.hint = getLocalizedString(R.string.xdg_enter_the_code)
        tvSendCode?.text = getLocalizedString(R.string.xdg_send_code)
        // Must run after all views are bound, because it sets texts and visibility on them. For
        // unbinding types it also sends the first code right away.
        initOtpType()

        // 账号输入框焦点监听
        etAccountInput?.setOnFocusChangeListener { _, hasFocus ->
            if (tvAccountInputError?.text.isNullOrEmpty()) {
                // Orange when focused and grey when not, but only while there is no account error;
                // otherwise the red error border is kept.
                llAccountInput?.setBackgroundResource(
                    if (hasFocus) AccountR.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle else AccountR.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle
                )
            }
        }
        // 账号输入框文本变化监听
        etAccountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Any typed text shows the clear button and erases the error message, so the next
                // focus change can repaint a normal border. Empty text only hides the button.
                if (s != null && s.isNotEmpty()) {
                    ivEtClear?.visible()
                    tvAccountInputError?.text = ""
                } else {
                    ivEtClear?.gone()
                }
            }
        })

        // 验证码输入框焦点监听
        etCodeInput?.setOnFocusChangeListener { _, hasFocus ->
            if (tvCodeInputError?.text.isNullOrEmpty()) {
                llCodeInput?.setBackgroundResource(
                    if (hasFocus) AccountR.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle else AccountR.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle
                )
            }
        }

        // 验证码输入框文本变化监听
        etCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Only non-empty input clears the code error, so deleting everything leaves the
                // current error message in place.
                if (s != null && s.isNotEmpty()) tvCodeInputError?.text = ""
            }
        })

        addViewStateObserver()
    }

    /**
     * Dispatches the close, area code, send code and log in buttons. Each non-close action first
     * tracks an event and hides the keyboard.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            AccountR.id.iv_close -> {
                // otp关闭
                mViewModel.trackEvent(OtpLogEvent.AuthCancel)
                // Closing always reports a CancelException failure before dismissing, so the
                // caller is not left waiting for a result.
                listener?.onResult(Result.failure(LoginException.CancelException()))
                dismissAllowingStateLoss()
            }

            AccountR.id.tv_phone_area_code -> {
                // 区号选择
                hideSoftInput()
                llAccountInput?.let { container ->
                    if (phoneAreaCodeInfoList.size > 1) {
                        if (phoneAreaSelectorWindow == null) {
                            phoneAreaSelectorWindow = PhoneAreaSelectorWindow(activity, container, phoneAreaCodeInfoList).apply {
                                setOnItemSelectedListener {
                                    tvPhoneAreaCode?.text = it.areaCodeName // 更新选中地区名字
                                }
                                setOnFocusChangeListener {
                                    tvPhoneAreaCode?.isSelected = it
                                }
                            }
                        }
                        phoneAreaSelectorWindow?.show()
                    }
                }
            }

            AccountR.id.tv_send_code -> {
                // 发送验证码
                mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.SendCode))
                hideSoftInput()
                // Unbinding flows hide the account input and carry the old account inside otpType;
                // all other flows read what the user typed.
                when (val opt = otpType) {
                    is PhoneOtpType.Unbinding -> requestSendOtpCode(opt.account) // 手机解绑老账号发送验证码
                    is EmailOtpType.Unbinding -> requestSendOtpCode(opt.account) // 邮箱解绑老账号发送验证码
                    else -> requestSendOtpCode(etAccountInput?.text?.toString().orEmpty()) // 其他场景发送验证码
                }
            }

            AccountR.id.tv_log_in -> {
                // 登錄, 绑定, unbind确认
                mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.LogIn))
                hideSoftInput()
                // Picks the account the same way as the send code branch, so validation in
                // requestLogIn checks the same value that was used to send the code.
                val account = when (val opt = otpType) {
                    is PhoneOtpType.Unbinding -> opt.account // 手机解绑老账号
                    is EmailOtpType.Unbinding -> opt.account // 邮箱解绑老账号
                    else -> etAccountInput?.text?.toString().orEmpty() // 其他场景用户输入账号登录
                }
                requestLogIn(account, etCodeInput?.text?.toString().orEmpty())
            }
        }
    }

    /**
     * States are observed on the main thread because every branch touches views, toasts or
     * dialogs. Terminal states report to the listener and dismiss the dialog.
     */
    private fun addViewStateObserver() {
        disposable.add(mViewModel.viewStateSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { viewState ->
            when (viewState) {
                is OtpViewState.Loading -> {
                    // A single Loading state both shows and hides the shared loading indicator,
                    // depending on its flag.
                    if (viewState.isLoading) showLoading(activity) else LoadingManager.dismissLoading()
                }

                is OtpViewState.ShowAccountErrorTips -> {
                    showAccountInputErrorTips(viewState.message)
                }

                is OtpViewState.ShowCodeErrorTips -> {
                    showCodeInputErrorTips(viewState.message)
                }

                is OtpViewState.ShowCountDownTimer -> {
                    ToastUtils.showShort(activity, getLocalizedString(R.string.xdg_code_send_tips))
                    // A successful send shows a toast and starts the resend countdown, using the
                    // server-provided resend time when there is one.
                    countDownResendButton(viewState.codeSendResult)
                }

                is OtpViewState.ShowRiskView -> {
                    // The captcha result flows back through showRiskView, which retries sending
                    // the code with the captcha signature.
                    mViewModel.trackEvent(OtpLogEvent.CaptchaPageView(viewState.captchaScene))
                    showRiskView(viewState.captchaScene)
                }

                is OtpViewState.ShowToastMessage -> {
                    ToastUtils.showShort(activity, viewState.message)
                }

                is OtpViewState.UnionLoginSuccess -> {
                    mViewModel.trackEvent(OtpLogEvent.AuthSuccess)
                    listener?.onResult(Result.success(viewState.accessToken))
                    dismissAllowingStateLoss()
                }

                is OtpViewState.BindProcessResult -> {
                    listener?.onResult(Result.success(viewState.bindStatusBean))
                    dismissAllowingStateLoss()
                }

                is OtpViewState.EmailConflictError -> {
                    // Shows the shared account error dialog. Only the positive action does
                    // anything further: it puts the server message, or a generic retry text, under
                    // the code input.
                    ErrorHandler.handleAccountError(activity, viewState.networkError,
                        negativeFunc = {},
                        positiveFunc = {
                            showCodeInputErrorTips(viewState.networkError.errorMsg
                                ?: getLocalizedString(R.string.tds_network_error_safe_retry))
                        }
                    )
                }
            }
        })
    }

    /**
     * Validates first, then maps otpType to a LogIn, Bind or Unbind action. Unbind sends only the
     * code together with the entry type, because the old account is already known.
     */
    private fun requestLogIn(account: String, code: String) {
        // Uses the non-short-circuit `or` so both checks always run. Example: if the account and
        // the code are both empty, both fields turn red at the same time.
        if (!validateAccount(account) or !validCodeInput(code)) return
        // This `when` has a branch for each of the six OtpType values used by this dialog; Login
        // and Binding are compared as objects, and Unbinding is matched by type because it carries
        // an account.
        when (otpType) {
            // 手机登录
            PhoneOtpType.Login -> {
                // The phone token joins the selected area code and the typed number with one
                // space; for example, area code 852 and number 91234567 give "852 91234567". The
                // secret is the typed code.
                mViewModel.onAction(
                    OtpAction.LogIn(
                        PhoneUnionToken(
                            token = "${phoneAreaCodeInfoList.firstOrNull { it.isSelected }?.areaCode} ${etAccountInput?.text?.toString()}",
                            secret = etCodeInput?.text?.toString()
                        )
                    )
                )
            }

            // 手机绑定
            PhoneOtpType.Binding -> {
                // Binding builds the same phone token as login but wraps it in a Bind action.
                mViewModel.onAction(
                    OtpAction.Bind(
                        PhoneUnionToken(
                            token = "${phoneAreaCodeInfoList.firstOrNull { it.isSelected }?.areaCode} ${etAccountInput?.text?.toString()}",
                            secret = etCodeInput?.text?.toString()
                        )
                    )
                )
            }

            // 手机解绑老账号
            is PhoneOtpType.Unbinding -> {
                // 解绑老账户, 验证码验证通过
                mViewModel.onAction(
                    OtpAction.Unbind(
                        unbindTypeBean = UnbindTypeBean(
                            type = LoginEntryType.PHONE.type,
                            content = etCodeInput?.text?.toString()
                        )
                    )
                )
            }

            // 邮箱登录
            EmailOtpType.Login -> {
                // The email token is the typed address with no prefix, and the secret is the typed
                // code.
                mViewModel.onAction(
                    OtpAction.LogIn(
                        EmailUnionToken(
                            token = etAccountInput?.text?.toString(),
                            secret = etCodeInput?.text?.toString()
                        )
                    )
                )
            }

            // 邮箱绑定
            EmailOtpType.Binding -> {
                // Email binding sends the same token shape as email login, wrapped in a Bind
                // action.
                mViewModel.onAction(
                    OtpAction.Bind(
                        EmailUnionToken(
                            token = etAccountInput?.text?.toString(),
                            secret = etCodeInput?.text?.toString()
                        )
                    )
                )
            }

            // 邮箱解绑老账号
            is EmailOtpType.Unbinding -> {
                // 解绑老账户, 验证码验证通过
                mViewModel.onAction(
                    OtpAction.Unbind(
                        unbindTypeBean = UnbindTypeBean(
                            type = LoginEntryType.EMAIL.type,
                            content = etCodeInput?.text?.toString()
                        )
                    )
                )
            }
        }
    }

    /** 发送验证码, sig 为人机验证通过后的结果 */
    private fun requestSendOtpCode(account: String, sig: String? = null) {
        // An empty account stops the request here and shows the phone or email error tip instead.
        // The optional sig is passed through only after a captcha succeeds.
        if (!validateAccount(account)) return
        when (otpType) {
            // Phone login and phone binding send the selected area code, or an empty string if no
            // region is selected, together with the typed number.
            PhoneOtpType.Login, PhoneOtpType.Binding -> {
                mViewModel.onAction(
                    OtpAction.SendCode(
                        otpReqParam = PhoneLoginReqParam(
                            areaCode = phoneAreaCodeInfoList.firstOrNull { it.isSelected }?.areaCode.orEmpty(),
                            phoneNumber = account
                        ),
                        sig = sig
                    )
                )
            }

            is PhoneOtpType.Unbinding -> mViewModel.onAction(OtpAction.SendCode4Unbind(PhoneLoginReqParam(), sig))
            // Email login and email binding send only the address. The unbinding branches pass
            // default request params and rely on the view model for the target.
            EmailOtpType.Login, EmailOtpType.Binding -> {
                mViewModel.onAction(
                    OtpAction.SendCode(
                        otpReqParam = EmailLoginReqParam(email = account),
                        sig = sig
                    )
                )
            }

            is EmailOtpType.Unbinding -> mViewModel.onAction(OtpAction.SendCode4Unbind(EmailLoginReqParam(), sig))
        }
    }

    /** 收起键盘 */
    private fun hideSoftInput() {
        // Clearing focus fires both focus listeners, which set the borders back to grey unless an
        // error is showing; the keyboard is then hidden through the window insets controller.
        etAccountInput?.clearFocus()
        etCodeInput?.clearFocus()
        flContentContainer?.let { view ->
            ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())
        }
    }

    /**
     * Tracks a page view, then configures the title, account input mode, main button label, and
     * the agreements, customer service tips or unbind panel for the current otpType.
     */
    private fun initOtpType() {
        mViewModel.trackEvent(OtpLogEvent.PageView)
        when (otpType) {
            // 手机登录
            PhoneOtpType.Login -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_phone_login_title) // TITLE
                tvPhoneAreaCode?.visible() // 手机區號
                // Shows the first entry, which getAreaCodeInfoList has already placed first and
                // marked as selected.
                tvPhoneAreaCode?.text = phoneAreaCodeInfoList.firstOrNull()?.areaCodeName // 设置手机区号
                setupPhoneAreaCodeArrowBounds() // 设置手机区号箭头的大小
                etAccountInput?.hint = getLocalizedString(R.string.xdg_phone_input_hint) // 输入框提示
                // The phone class brings up a numeric dial-style keyboard for the number field.
                etAccountInput?.inputType = EditorInfo.TYPE_CLASS_PHONE // 只能输入數字
                tvLogIn?.text = getLocalizedString(R.string.xdg_log_in) // 登錄按鈕
                // Only the two login flows show the agreement links; the binding and unbinding
                // flows hide that container.
                setupSubAgreement() // 手机登录显示协议
                tvBottomTips?.gone() // 底部提示
                llAccountInput?.visible() // 账号输入框容器
                llUnbindAccountContainer?.gone() // 解绑老账户容器
            }

            // 手机绑定
            PhoneOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_phone_bind_title) // TITLE
                tvPhoneAreaCode?.text = phoneAreaCodeInfoList.firstOrNull()?.areaCodeName  // 设置手机区号
                tvPhoneAreaCode?.visible()  // 手机區號
                setupPhoneAreaCodeArrowBounds() // 设置手机区号箭头的大小
                etAccountInput?.hint = getLocalizedString(R.string.xdg_phone_input_hint) // 输入框提示
                etAccountInput?.inputType = EditorInfo.TYPE_CLASS_PHONE  // 只能输入數字
                tvLogIn?.text = getLocalizedString(R.string.tds_bind) // 綁定按鈕
                llProtocolContainer?.gone()  // 用戶協議
                tvBottomTips?.visible()  // 底部提示
                // Binding flows show a tip with the customer service name highlighted, built by
                // generateCustomerServiceTipsSpanned.
                tvBottomTips?.text = generateCustomerServiceTipsSpanned()  // 生成客服提示
                llAccountInput?.visible()  // 账号输入框容器
                llUnbindAccountContainer?.gone()  // 解绑老账户容器
            }

            // 手机解绑老账号
            is PhoneOtpType.Unbinding -> {
                // An explicit cast is needed because otpType is a mutable property, and Kotlin
                // cannot smart-cast it inside the `when`.
                val opt = (otpType as PhoneOtpType.Unbinding)
                tvTitle?.text = getLocalizedString(R.string.xdg_enter_code_tips) // TITLE
                tvLogIn?.text = getLocalizedString(R.string.xdg_verify) // 驗證按鈕
                llProtocolContainer?.gone() // 用戶協議
                tvBottomTips?.visible() // 底部提示
                tvBottomTips?.text = getLocalizedString(R.string.xdg_unbind_bottom_tips) // 底部提示
                // Unbinding sends the first code as soon as the dialog opens, so the user only
                // needs to enter the code and press verify.
                requestSendOtpCode(account = opt.account) // 发送验证码
                llAccountInput?.gone() // 账号输入框容器
                llUnbindAccountContainer?.visible() // 解绑老账户容器
                tvUnbindAccount?.text = opt.account // 老账号
            }

            // 邮箱登录
            EmailOtpType.Login -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_email_login_title) // TITLE
                tvPhoneAreaCode?.gone() // 手机區號
                etAccountInput?.hint = getLocalizedString(R.string.xdg_email_input_hint) // 输入框提示
                etAccountInput?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS // 邮箱地址输入类型
                tvLogIn?.text = getLocalizedString(R.string.xdg_log_in) // 登錄按鈕
                setupSubAgreement() // 邮箱登录显示协议
                tvBottomTips?.gone() // 底部提示
                llAccountInput?.visible() // 账号输入框容器
                llUnbindAccountContainer?.gone() // 解绑老账户容器
            }

            // 邮箱绑定
            EmailOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_email_bind_title) // TITLE
                tvPhoneAreaCode?.gone() // 手机區號
                etAccountInput?.hint = getLocalizedString(R.string.xdg_email_input_hint) // 输入框提示
                etAccountInput?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS // 邮箱地址输入类型
                tvLogIn?.text = getLocalizedString(R.string.tds_bind) // 綁定按鈕
                llProtocolContainer?.gone() // 用戶協議
                tvBottomTips?.visible() // 底部提示
                tvBottomTips?.text = generateCustomerServiceTipsSpanned() // 底部提示
                llAccountInput?.visible() // 账号输入框容器
                llUnbindAccountContainer?.gone() // 解绑老账户容器
            }

            // 邮箱解绑老账号
            is EmailOtpType.Unbinding -> {
                // Same cast as the phone branch; unlike that branch, this one also hides the area
                // code label.
                val opt = (otpType as EmailOtpType.Unbinding)
                tvTitle?.text = getLocalizedString(R.string.xdg_enter_code_tips) // TITLE
                tvPhoneAreaCode?.gone() // 手机區號
                tvLogIn?.text = getLocalizedString(R.string.xdg_verify) // 驗證按鈕
                llProtocolContainer?.gone() // 用戶協議
                tvBottomTips?.visible() // 底部提示
                tvBottomTips?.text = getLocalizedString(R.string.xdg_unbind_bottom_tips) // 底部提示
                requestSendOtpCode(account = opt.account) // 发送验证码
                llAccountInput?.gone() // 账号输入框容器
                llUnbindAccountContainer?.visible() // 解绑老账户容器
                tvUnbindAccount?.text = opt.account // 老账号
            }
        }
    }

    /**
     * Sets the end drawable of the area code label (index 2 of the relative compound drawables) to
     * a 16dp square. If there is no end drawable, nothing is changed.
     */
    private fun setupPhoneAreaCodeArrowBounds() {
        // 设置手机区号箭头的大小
        val arrowWidthHeightPx = UIUtils.dp2px(16f)
        tvPhoneAreaCode?.compoundDrawablesRelative?.get(2)?.setBounds(0, 0, arrowWidthHeightPx, arrowWidthHeightPx)
    }

    /**
     * Uses the cached server agreement list when there is one, otherwise a built-in pair. Each
     * link also falls back to its built-in address if its type is missing or its URL is empty.
     */
    private fun setupSubAgreement() {
        llProtocolContainer?.visible()
        val agreementCache = LocalCacheManager.getServerAgreementConfigV2Cache()
        (agreementCache?.agreements
            ?: listOf(
                SubAgreement("terms-of-service", "https://protocol.example/sdk-agreement-1.0.0.html"),
                SubAgreement("privacy-policy", "https://protocol.example/sdk-privacy-1.0.0.html"),
            )).run {
            // 更新协议UI
            tvUserAgreementTitle?.apply {
                // 用户协议
                val userAgreementUrl = firstOrNull { it.type == "terms-of-service" }?.url
                    ?.takeIf { it.isNotEmpty() } ?: "https://protocol.example/sdk-agreement-1.0.0.html"
                val userAgreementTitle = getLocalizedString(R.string.xdg_user_agreement)
                text = userAgreementTitle
                setOnClickListener {
                    mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.UserAgreement))
                    // Opens the resolved URL in the in-app web view, titled with the same
                    // localized text shown on the link.
                    XDWebViewActivity.launchActivity(context = activity, url = userAgreementUrl, title = userAgreementTitle)
                }
            }
            tvPrivacyPolicyTitle?.apply {
                // 隐私政策
                val privacyPolicyUrl = firstOrNull { it.type == "privacy-policy" }?.url
                    ?.takeIf { it.isNotEmpty() } ?: "https://protocol.example/sdk-privacy-1.0.0.html"
                val privacyPolicyTitle = getLocalizedString(R.string.xdg_privacy_policy)
                text = privacyPolicyTitle
                setOnClickListener {
                    mViewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.PrivacyPolicy))
                    XDWebViewActivity.launchActivity(context = activity, url = privacyPolicyUrl, title = privacyPolicyTitle)
                }
            }
        }
    }

    /**
     * Turns the account border red and shows the message. The red border stays until the watcher
     * clears the text and focus changes again.
     */
    private fun showAccountInputErrorTips(message: String) { // 展示账号输入错误提示
        llAccountInput?.setBackgroundResource(AccountR.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvAccountInputError?.text = message
    }

    /**
     * Internal rather than private, so code elsewhere in the module can also show a code error.
     */
    internal fun showCodeInputErrorTips(message: String) { // 展示验证码输入错误提示
        llCodeInput?.setBackgroundResource(AccountR.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvCodeInputError?.text = message
    }

    private fun showRiskView(captchaScene: String) {
        // The captcha dialog is shown with the child fragment manager, so it is tied to this
        // dialog's lifecycle.
        val captchaDialogFragment = CaptchaDialogFragment.newInstance(captchaScene, object : CaptchaDialogFragment.ICaptchaResultListener {
            override fun onCaptchaResult(result: Result<Any>) {
                // Only a successful result with a non-empty String signature resends the code;
                // failures and other payload types end silently after being tracked.
                if (result.isSuccess) {
                    mViewModel.trackEvent(OtpLogEvent.CaptchaSuccess(captchaScene))
                    when (val sig = result.getOrNull()) {
                        is String -> {
                            if (sig.isNotEmpty()) {
                                // Resends to the same account that the send code button would use
                                // for this otpType, now with the captcha signature attached.
                                when (val opt = otpType) {
                                    is EmailOtpType.Unbinding -> requestSendOtpCode(opt.account, sig)
                                    is PhoneOtpType.Unbinding -> requestSendOtpCode(opt.account, sig)
                                    else -> requestSendOtpCode(etAccountInput?.text?.toString().orEmpty(), sig)
                                }
                            }
                        }
                    }
                }
            }
        })
        captchaDialogFragment.show(childFragmentManager, "CaptchaDialogFragment")
    }

    private fun countDownResendButton(codeSendResult: CodeSendResult) {
        // Disables the button and cancels any running timer first, so that two countdowns never
        // write to the same button.
        tvSendCode?.isEnabled = false
        countDownTimer?.cancel()
        // A null, zero or negative resend time falls back to 60 seconds. Example: a null value
        // gives a 60000ms timer ticking every 1000ms, while a value of 30 gives 30000ms.
        var countDownTime = codeSendResult.resendTime.takeIf { it != null && it > 0 } ?: 60 // 单位: s (默认60s)
        countDownTimer = object : CountDownTimer(countDownTime * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows the remaining whole seconds followed by "s" in grey while the button is
                // disabled.
                tvSendCode?.text = "${millisUntilFinished / 1000} ${"s"}"
                tvSendCode?.setTextColor(resources.getColor(R.color.xdg_color_cacaca))
            }

            // When the countdown ends, the button is enabled again with the retry label and its
            // pressed-state colour selector.
            override fun onFinish() {
                tvSendCode?.text = getLocalizedString(R.string.xdg_retry)
                tvSendCode?.isEnabled = true
                tvSendCode?.setTextColor(resources.getColorStateList(AccountR.color.xd_acc_color_selector_send_text_press_status))
            }
        }
        countDownTimer?.start()
    }

    /**
     * The only check is that the code is not empty; any non-empty code is sent to the server as
     * is.
     */
    private fun validCodeInput(code: String): Boolean = if (code.isEmpty()) {
        showCodeInputErrorTips(getLocalizedString(R.string.xdg_code_input_invalid_tips)) // 请输入正确的验证码
        false
    } else {
        true
    }

    /**
     * The only check is that the account is not empty. The error text is chosen by whether otpType
     * is a phone type.
     */
    private fun validateAccount(account: String): Boolean = if (account.isEmpty()) {
        val invalidTips = if (otpType is PhoneOtpType) getLocalizedString(R.string.xdg_phone_input_invalid_tips) // 请输入正确的手机号
        else getLocalizedString(R.string.xdg_email_input_invalid_tips) // 请输入正确的邮箱
        showAccountInputErrorTips(invalidTips)
        false
    } else {
        true
    }

    /**
     * Formats the localized tip with the customer service name inserted, then makes every
     * character of that name bold and dark.
     */
    private fun generateCustomerServiceTipsSpanned(): Spanned {
        val customerService = getLocalizedString(R.string.xdg_customer_service) // 客服中心
        // Locale.US keeps the formatting independent of the device locale; the localized text is
        // supplied by the two resource strings.
        val tipsContent = String.format(Locale.US, getLocalizedString(R.string.xdg_login_contact_customer_service_tips), customerService)
        val spannableString = SpannableString(tipsContent)
        if (tipsContent.contains(customerService)) {
            val customerServiceStartCharIndex = tipsContent.indexOf(customerService)
            val customerServiceEndCharIndex = customerServiceStartCharIndex + customerService.length
            // After the contains check the start index is never negative, so this guard only
            // returns early when the name is empty (start equals end). In that case plain,
            // unstyled text is returned.
            if (customerServiceStartCharIndex < 0 || customerServiceStartCharIndex >= customerServiceEndCharIndex) return spannableString
            try {
                // 黑色加粗
                spannableString.setSpan(
                    ForegroundColorSpan(ResourcesCompat.getColor(LifeUtil.getApp().resources, R.color.xdg_color_111111, null)),
                    customerServiceStartCharIndex, customerServiceEndCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(StyleSpan(Typeface.BOLD), customerServiceStartCharIndex, customerServiceEndCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (exception: Exception) {

            }
        }
        return spannableString
    }

    /**
     * Results are untyped: success carries either an access token or a bind status bean, and
     * failure carries a LoginException.
     */
    interface OnOtpResultListener {
        fun onResult(result: Result<Any>)
    }

    /**
     * Produces the keys that onCreate reads back, so both mappings must be changed together. Any
     * OtpType not listed here throws an exception.
     */
    private fun generateOptTypeString(optType: OtpType) =
        when {
            optType == PhoneOtpType.Login -> "PhoneLogin"
            optType == PhoneOtpType.Binding -> "PhoneBinding"
            optType is PhoneOtpType.Unbinding -> "PhoneUnbinding"
            optType == EmailOtpType.Login -> "EmailLogin"
            optType == EmailOtpType.Binding -> "EmailBinding"
            optType is EmailOtpType.Unbinding -> "EmailUnbinding"
            else -> throw NoWhenBranchMatchedException()
        }

    /**
     * Restores otpType before mViewModel is first used, because the lazy view model captures
     * otpType when it is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)// 恢复 otpType
        if (savedInstanceState != null) {
            // A missing or unknown key falls back to email login. The unbinding types rebuild
            // their account from the saved extra, or from an empty string if it is absent.
            otpType = when (savedInstanceState.getString("otpType") ?: "EmailLogin") {
                "PhoneLogin" -> PhoneOtpType.Login
                "PhoneBinding" -> PhoneOtpType.Binding
                "PhoneUnbinding" -> PhoneOtpType.Unbinding(savedInstanceState.getString("unbind_extra_account").orEmpty())
                "EmailLogin" -> EmailOtpType.Login
                "EmailBinding" -> EmailOtpType.Binding
                "EmailUnbinding" -> EmailOtpType.Unbinding(savedInstanceState.getString("unbind_extra_account").orEmpty())
                else -> EmailOtpType.Login
            }
        }
    }

    /**
     * Cancelling the timer stops ticks from touching the button after destroy; disposing the
     * subscription stops state delivery to the views.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        mViewModel.clear()
        disposable.dispose()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saves the type key together with the unbind account, which is empty for non-unbinding
        // types, so that onCreate can rebuild otpType after a restore.
        outState?.putString("otpType", generateOptTypeString(otpType))
        outState?.putString("unbind_extra_account", when (val opt = otpType) {
            is PhoneOtpType.Unbinding -> opt.account
            is EmailOtpType.Unbinding -> opt.account
            else -> ""
        })
    }
}
