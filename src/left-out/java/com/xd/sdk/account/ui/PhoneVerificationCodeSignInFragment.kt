/*
 * Runs a dialog for signing in with a phone number or binding and unbinding one, switching one
 * layout between three steps: phone entry, six-digit code entry and a web page for a human check.
 * Clicks and text changes call the presenter created in onViewCreated, and the view-contract
 * overrides let it switch steps, show error tips or finish through the AuthorizationCallback. The
 * web page reports its check through a JavaScript interface; mHandler moves that call to the main
 * thread, where the code is requested again with the returned token. updateStepView keeps
 * currentStepIndex and webRiskViewPreIndex, and the mode flags come from arguments that only the
 * two factory methods fill in.
 */
package com.xd.sdk.account.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.sdk.account.R
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.base.PhoneVerificationContract
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.callback.AuthorizationCallback
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.account.impl.PhoneVerificationPresenterImpl
import com.xd.sdk.account.js.IPhoneVerifyJsCallback
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.core.widget.LoadingManager

import java.util.Locale

import org.json.JSONObject

/**
 * 支持第三方登录绑定手机号、手机号登录流程
 */
class PhoneVerificationCodeSignInFragment : BaseDialogFragment(), PhoneVerificationContract.PhoneVerificationView,
    View.OnClickListener {
    /**
     * Receiver of the final result; set only by the factory methods, so an instance built any
     * other way reports nothing.
     */
    private var mCallback: AuthorizationCallback? = null
    private var mPresenter: PhoneVerificationContract.PhoneVerificationPresenter? = null
    /**
     * True only for instances from newBindProcessInstance; it picks the bind/unbind branches over
     * the login branches in clicks, code checks and back handling.
     */
    private var isHandlePhoneBindProcess = false
    /**
     * Only meaningful when isHandlePhoneBindProcess is true: true binds a new phone, false unbinds
     * the phone in unbindOpenId.
     */
    private var isBindRequest = false
    /**
     * Shown in the "已发送至" tip in place of the typed number during unbinding, since no number is
     * typed on that path.
     */
    private var unbindOpenId: String? = null

    companion object {
        const val TAG = "PhoneVerificationCodeSignInFragment"
        private const val PHONE_NUM_AREA_CODE_PREFIX = "86 "

        // 手机登录流程/绑定手机号流程/解绑手机流程中获取验证码时，需要人机验证，该步骤需要通过web完成
        // 这里是人机验证步骤
        private const val STEP_WEB_RISK = 3

        // 注入web的js桥接脚本，将 invoke 调用转发给 xd_android.onVerifySuccess
        private const val ANDROID_JAVASCRIPT_INTERFACE_METHOD =
            "javascript:;(function (window) {\n" +
                    "  window._xd_jsbridge = {\n" +
                    "    invoke: function (json) {\n" +
                    "      try {\n" +
                    "             window.xd_android.onVerifySuccess(json)      } catch (error) {\n" +
                    "        console.error('xd-jsbridge error::', error)\n" +
                    "      }\n" +
                    "    },\n" +
                    "  };\n" +
                    "})(window);"

        //前端方法 验证js方法对应的标识
        private const val JS_BRIDGE_NAME = "xd_android"

        // 60s后（倒计时结束）可点击重新发送按钮
        private const val TOTAL_COUNT_DOWN_TIME = 60
        /**
         * Bundle keys that the factories write and initView reads back.
         */
        private const val ARGS_IS_HANDLE_BIND_PROCESS = "args_is_handle_bind_process"
        private const val ARGS_IS_BIND_REQUEST = "args_is_bind_request"
        private const val ARGS_UNBIND_OPEN_ID = "args_unbind_open_id"
        private const val ARGS_CUSTOM_STEP = "custom_step"

        /**
         * Value of the "name" field in the web page's JSON that marks a passed human check; any
         * other name is ignored.
         */
        private const val NAME_AWSC_SUCCESS = "awsc_success"
        /**
         * Message.what used to move the JavaScript callback onto the main-thread handler.
         */
        private const val CODE_VERIFY_SUCCESS = 1

        // 登录三部曲-第一步：输入手机号
        const val STEP_INPUT_PHONE_NUMBER = 1

        // 登录三部曲-第二步：输入验证码
        const val STEP_INPUT_VERIFICATION_CODE = 2


        /**
         * 以绑定手机号流程启动该界面
         * @param isBind true，绑定；false，解绑
         * @param unbindOpenId 用于解绑的手机号
         */
        fun newBindProcessInstance(
            isBind: Boolean,
            unbindOpenId: String? = null,
            callback: AuthorizationCallback?
        ): PhoneVerificationCodeSignInFragment {
            // Binding starts at phone entry; unbinding skips straight to code entry, since
            // onViewCreated sends the code for the known phone at once.
            val phoneVerificationCodeSignInFragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            bundle.putInt(
                ARGS_CUSTOM_STEP,
                if (isBind) STEP_INPUT_PHONE_NUMBER else STEP_INPUT_VERIFICATION_CODE
            )
            bundle.putBoolean(ARGS_IS_BIND_REQUEST, isBind)
            bundle.putString(ARGS_UNBIND_OPEN_ID, unbindOpenId)
            // Setting this flag is what separates this factory's instances from login instances;
            // newLoginProcessInstance leaves all three bind keys unset, so they read as false or
            // null.
            bundle.putBoolean(ARGS_IS_HANDLE_BIND_PROCESS, true)
            phoneVerificationCodeSignInFragment.arguments = bundle
            phoneVerificationCodeSignInFragment.setAuthorizationCallback(callback)
            return phoneVerificationCodeSignInFragment
        }

        /**
         * 以手机号登录流程启动该界面
         */
        fun newLoginProcessInstance(callback: AuthorizationCallback?): PhoneVerificationCodeSignInFragment {
            val phoneVerificationCodeSignInFragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            bundle.putInt(ARGS_CUSTOM_STEP, STEP_INPUT_PHONE_NUMBER)
            phoneVerificationCodeSignInFragment.arguments = bundle
            phoneVerificationCodeSignInFragment.setAuthorizationCallback(callback)
            return phoneVerificationCodeSignInFragment
        }
    }

    /**
     * Kept private so the callback can only be attached through the factory methods.
     */
    private fun setAuthorizationCallback(callback: AuthorizationCallback?) {
        this.mCallback = callback
    }

    /**
     * Holds one of the three step constants; onDialogBackPressed and the close button branch on
     * it, so it must only change through updateStepView.
     */
    private var currentStepIndex = 1//默认首次显示为输入手机号
    /**
     * Step to return to when the web check closes or succeeds; updateStepView writes it only when
     * moving into the web step from another step.
     */
    private var webRiskViewPreIndex =
        1 //当前是web模型！默认上一个view 是首次显示输入手机号（关闭上一步需要该参数，显示对应的view）

    private var countDownTimer: CountDownTimer? = null
    private var llStepInputPhoneNumberContainer: LinearLayout? = null
    private var llPhoneNumInputContainer: LinearLayout? = null
    private var etPhoneNumInput: EditText? = null
    private var tvErrorPhoneNumTips: TextView? = null
    private var llStepInputVerificationCodeContainer: LinearLayout? = null
    private var etVerifyCodeInput: EditText? = null
    private var tvErrorVerifyCodeTips: TextView? = null
    private var btnResendCode: Button? = null
    private var tvSendPhoneNumberTips: TextView? = null
    private var flWebRiskContainer: FrameLayout? = null
    /**
     * Internal so other classes in the module can reach the web view and its error view; onDestroy
     * sets the web view to null after destroying it.
     */
    internal var webRiskVerify: TDSWebView? = null//验证手机的入口
    internal var llErrorView: LinearLayout? = null//加载web错误boxView,点击重新加载 错误页面

    override fun getLayoutResId(): Int {
        return R.layout.fragment_phone_verification_code_sign_in
    }

    override fun initView(view: View) {
        // Views are held as nullable fields, so every later access uses ?. and quietly does
        // nothing if the layout lacks a view or after the web view is released.
        llStepInputPhoneNumberContainer = view.findViewById(R.id.ll_step_input_phone_number_container)
        llPhoneNumInputContainer = view.findViewById(R.id.ll_phone_num_input_container)
        etPhoneNumInput = view.findViewById(R.id.et_phone_num_input)
        tvErrorPhoneNumTips = view.findViewById(R.id.tv_error_phone_num_tips)
        llStepInputVerificationCodeContainer =
            view.findViewById(R.id.ll_step_input_verification_code_container)
        etVerifyCodeInput = view.findViewById(R.id.et_verify_code_input)
        tvErrorVerifyCodeTips = view.findViewById(R.id.tv_error_verify_code_tips)
        btnResendCode = view.findViewById(R.id.btn_resend_code)
        flWebRiskContainer = view.findViewById(R.id.fl_web_risk_container)
        webRiskVerify = view.findViewById(R.id.web_risk_verify)
        llErrorView = view.findViewById(R.id.ll_error_view)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_dismiss_risk).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        btnResendCode?.setOnClickListener(this)
        llErrorView?.setOnClickListener(this)
        tvSendPhoneNumberTips = view.findViewById(R.id.tv_send_phone_number_tips)
        etPhoneNumInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Clearing the field leaves a shown error tip in place; only entering text hides
                // it and restores the grey border.
                if (s == null || s.isEmpty()) {
                    return
                }
                tvErrorPhoneNumTips?.visibility = View.INVISIBLE
                llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
            }
        })
        etVerifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    return
                }
                tvErrorVerifyCodeTips?.visibility = View.INVISIBLE
                etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)

                //输入了6位 请求接口验证
                if (s.length == 6) {
                    // The area code prefix is joined to the typed digits, e.g. 1234567890 becomes
                    // "86 1234567890"; the empty fields and "text" are passed as they stand.
                    val signInToken = SignInToken(
                        LoginEntryType.PHONE.type,
                        PHONE_NUM_AREA_CODE_PREFIX + (etPhoneNumInput?.editableText?.toString() ?: ""),
                        s.toString(),
                        "",
                        "",
                        "",
                        "",
                        "text"
                    )
                    // Bind and unbind checks go to their own presenter method; the return keeps
                    // the login check from running as well.
                    if (isHandlePhoneBindProcess) {
                        mPresenter?.checkVerifyCode4BindOrUnbindProcess(
                            signInToken, isBindRequest
                        )
                        return
                    }
                    mPresenter?.checkVerifyCode4LoginProcess(signInToken)
                }
            }
        })
        initWebView()
        // Both factories always store a step, so the fallback matters only if arguments are
        // missing entirely.
        val customStep =
            arguments?.getInt(ARGS_CUSTOM_STEP) ?: STEP_INPUT_PHONE_NUMBER//默认显示 输入手机号界面
        isHandlePhoneBindProcess = arguments?.getBoolean(ARGS_IS_HANDLE_BIND_PROCESS) ?: false
        isBindRequest = arguments?.getBoolean(ARGS_IS_BIND_REQUEST) ?: false
        unbindOpenId = arguments?.getString(ARGS_UNBIND_OPEN_ID)
        // Runs after the flags are read so the step logging and the "已发送至" tip use the right mode.
        updateStepView(customStep)
        hideLoading()
    }

    override fun onClick(v: View?) {
        // The keyboard is hidden before any click is handled, including clicks that close the
        // dialog.
        hideSoftInput()
        val id = v?.id
        // Close sends the cancel error 60010 through the mode's own callback path, then dismisses
        // whatever the step.
        if (id == R.id.iv_close) {
            //绑定/解绑 手机号流程 back只需操作 启动方
            if (isHandlePhoneBindProcess) {
                onBindProcessResultCall(
                    null, XDGError(
                        60010,
                        "user cancel",
                        "user cancel"
                    )
                )
            } else {
                if (currentStepIndex == STEP_INPUT_PHONE_NUMBER) {
                    // Logged only when closing from phone entry during login, matching the logging
                    // in onDialogBackPressed.
                    LoginLogger.getInstance().phoneBtnClick(3)
                }
                sendSignInResult(
                    null, XDGError(
                        60010,
                        Res.getStringValue(activity, "tds_authorization_cancel"),
                        "user cancel"
                    )
                )
            }
            dismissAllowingStateLoss()
        } else if (id == R.id.btn_next_step || id == R.id.btn_resend_code) {
            //为登录流程时，点击下一步 log
            if (!isHandlePhoneBindProcess && v?.id == R.id.btn_next_step) {
                LoginLogger.getInstance().phoneBtnClick(1)
            }
            //绑定/解绑 手机号流程
            if (isHandlePhoneBindProcess) {
                // Binding sends the typed number with the bind flag true; unbinding sends no
                // number and relies on the one already known.
                if (isBindRequest) {
                    //点击下一步 绑定
                    mPresenter?.sendCode4LoginOrBindProcess(
                        etPhoneNumInput?.editableText?.toString() ?: "", null, null, true
                    )
                } else {
                    //点击解绑 前端 发送验证码
                    mPresenter?.sendCode4UnbindProcess()
                }
            } else {
                //点击下一步 发送验证码
                mPresenter?.sendCode4LoginOrBindProcess(
                    etPhoneNumInput?.editableText?.toString() ?: "", null, null, false
                )
            }
        } else if (id == R.id.iv_back) {
            //点击返回键 绑定/解绑 手机号需要重置UI及告知回调
            if (isHandlePhoneBindProcess) {
                // Back during unbinding reports a cancel and so finishes the dialog; during
                // binding it only returns to phone entry.
                if (!isBindRequest) {
                    onBindProcessResultCall(
                        null, XDGError(
                            60010, "user cancel", "user cancel"
                        )
                    )
                }
            }
            //试图返回 初始输入手机号界面 重置UI
            updateStepView(STEP_INPUT_PHONE_NUMBER)
        } else if (id == R.id.iv_dismiss_risk) {
            //关闭web显示的view;将显示上一个view
            updateStepView(webRiskViewPreIndex)
        } else if (id == R.id.ll_error_view) {
            // Retrying after a web load error reloads the check only when a network is present;
            // otherwise a toast is shown and the error view stays.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                //网络连接成功，隐藏ll_error_view, web再次加载
                llErrorView?.visibility = View.GONE
                showStepWebRiskView()
            } else {
                showToast("请检查网络")
            }
        }
    }


    /**
     * Loading state is shown by a shared loading widget bound to the activity, not by views in
     * this layout.
     */
    override fun showLoading() {
        com.xd.sdk.core.widget.showLoading(activity)
    }

    override fun hideLoading() {
        LoadingManager.dismissLoading()
    }

    @SuppressLint("SetJavaScriptEnabled, JavascriptInterface")
    private fun initWebView() {
        // webview调试模式
        if (!EnvHelper.isReleaseEnv()) {
            // Web content debugging is turned on in every environment except release.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        //弹窗圆角设置
        webRiskVerify?.outlineProvider = WebRiskOutlineProvider()
        // Clipping to the outline from WebRiskOutlineProvider is needed for the outline to trim
        // the web view's drawing.
        webRiskVerify?.clipToOutline = true
        webRiskVerify?.let { webview ->
            webview.webViewClient = WebRiskWebViewClient(webview, this)
            // Registered under JS_BRIDGE_NAME, the same name the bridge script in
            // ANDROID_JAVASCRIPT_INTERFACE_METHOD calls as window.xd_android.onVerifySuccess.
            webview.addJavascriptInterface(object : IPhoneVerifyJsCallback {
                @JavascriptInterface
                override fun onVerifySuccess(callbackJson: String?) {
                    XDLogger.i("onVerifySuccess")
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("callbackJson: $callbackJson")
                    }
                    val message = Message.obtain().apply {
                        what = CODE_VERIFY_SUCCESS
                        obj = callbackJson
                    }
                    mHandler.sendMessage(message)
                }
            }, JS_BRIDGE_NAME)
        }
    }

    /**
     * 登录三部曲 界面切换
     */
    private fun updateStepView(stepIndex: Int) {
        // The old step is captured before currentStepIndex changes so the method can tell real
        // transitions from repeats.
        val lastStepIndex = currentStepIndex
        // Logs the code page once per entry during login; e.g. going 1→2 logs, 2→2 does not, and
        // the unbind start at step 2 never logs because it is a bind flow.
        if (!isHandlePhoneBindProcess && lastStepIndex != STEP_INPUT_VERIFICATION_CODE && stepIndex == STEP_INPUT_VERIFICATION_CODE) {
            LoginLogger.getInstance().codeInputPage()
        }
        currentStepIndex = stepIndex
        llStepInputPhoneNumberContainer?.visibility =
            if (stepIndex == STEP_INPUT_PHONE_NUMBER) View.VISIBLE else View.GONE
        llStepInputVerificationCodeContainer?.visibility =
            if (stepIndex == STEP_INPUT_VERIFICATION_CODE) View.VISIBLE else View.GONE
        flWebRiskContainer?.visibility =//web模型 相关验证使用的容器
            if (stepIndex == STEP_WEB_RISK) {
                // Going 1→3 stores 1 and 2→3 stores 2, while a repeated 3→3 (for example a reload)
                // keeps the earlier value instead of overwriting it with 3.
                if (lastStepIndex != STEP_WEB_RISK) webRiskViewPreIndex = lastStepIndex
                View.VISIBLE
            } else View.GONE

        tvSendPhoneNumberTips?.let {
            // During unbinding the stored number is shown and falls back to the typed text if it
            // is null; in all other modes the typed text is shown, or an empty string.
            val phone =
                (if (isHandlePhoneBindProcess && !isBindRequest) unbindOpenId else null)
                    ?: etPhoneNumInput?.editableText?.toString()
                    ?: ""
            it.text = "已发送至 $phone"
        }
    }

    private fun handleJSCallbackData(callbackData: String?) {
        try {
            // A null payload does nothing; malformed JSON throws inside the try and is only
            // logged, leaving the current step unchanged.
            if (callbackData == null) return
            val jsonObject = JSONObject(callbackData)
            val name = jsonObject.optString("name")
            if (NAME_AWSC_SUCCESS == name) {
                val sessionId = jsonObject.optString("data")
                // An empty "data" value counts as no token, so nothing happens and the web step
                // stays on screen.
                val nvcVal = if (sessionId.isNotEmpty()) sessionId else null
                if (nvcVal != null) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("data value: $callbackData")
                    }
                    //收到了人机校验结果,更新ui: back to the step before the captcha
                    updateStepView(webRiskViewPreIndex)
                    // Unbinding resends without a number; binding and login resend the typed
                    // number with the token, and the last argument is true only for binding.
                    if (isHandlePhoneBindProcess && !isBindRequest) {
                        //解绑手机号
                        mPresenter?.sendCode4UnbindProcess(null, nvcVal)
                    } else {
                        //绑定 / 登录
                        mPresenter?.sendCode4LoginOrBindProcess(
                            etPhoneNumInput?.editableText?.toString() ?: "",
                            null, nvcVal, isHandlePhoneBindProcess
                        )
                    }
                }
            }
        } catch (e: Exception) {
            XDLogger.e("Phone login handle callback data error: $e")
        }
    }

    private fun hideSoftInput() {
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.also {
            // Hiding is attempted only while the input method is active and uses the window of the
            // activity's focused view, if any.
            if (it.isActive) {
                it.hideSoftInputFromWindow(
                    activity?.currentFocus?.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
    }

    private fun countDownResendButton(codeSendResult: CodeSendResult?) {
        // Any running timer is cancelled first so two timers never write to the same button.
        countDownTimer?.cancel()
        // 面板范围内可点击触发重新发送验证码按钮，该按钮倒计时结束后恢复到可触发状态
        countDownTimer = object : CountDownTimer(
            (codeSendResult?.resendTime ?: TOTAL_COUNT_DOWN_TIME) * 1000L, 1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                btnResendCode?.run {
                    // Whole seconds left are shown; integer division rounds down, e.g. 29800 ms
                    // shows 29.
                    text = "${millisUntilFinished / 1000} 秒后可重新发送"
                }
            }

            // Only the finish re-enables the button; showStepInputVerificationCodeView is what
            // disables it when a countdown starts.
            override fun onFinish() {
                btnResendCode?.run {
                    text = "重新发送"
                    isEnabled = true
                    setBackgroundResource(com.xd.sdk.common.R.drawable.xdg_agreement_positive_enable_button_bg)
                }
            }
        }.apply {
            start()
        }
    }

    // 回调处理
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so handleJSCallbackData and its view updates always run on the
        // UI thread whatever thread posted the message.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CODE_VERIFY_SUCCESS -> handleJSCallbackData(msg.obj as? String)

                else -> XDLogger.w("unsupported msg: ${msg.what}")
            }
        }
    }

    /**
     * Reports a bind or unbind outcome, success or error, and closes the dialog; every cancel path
     * in bind mode ends here.
     */
    override fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, xdgError: XDGError?) {
        mCallback?.onPhoneBindStatusResult(bindStatusBean, xdgError)
        dismissAllowingStateLoss()
    }

    /**
     * The token sent with the result carries only the login type and "text"; the phone number and
     * code are left empty whatever the outcome.
     */
    override fun sendSignInResult(xdgUser: XDGUser?, xdgError: XDGError?) {
        mCallback?.onPhoneSignInResult(
            SignInToken(
                LoginEntryType.PHONE.type,
                "",
                "",
                "",
                "",
                "",
                "",
                "text"
            ), xdgUser, xdgError
        )
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each view creation makes a fresh presenter attached to this view; onDestroy detaches it.
        mPresenter = PhoneVerificationPresenterImpl().also {
            it.attachView(this)
        }
        // Unbinding has no phone entry step, so the first code request is sent as soon as the view
        // exists.
        if (isHandlePhoneBindProcess && !isBindRequest) {
            //解绑手机号流程：直接发送验证码
            mPresenter?.sendCode4UnbindProcess()
        }
    }

    /**
     * Returns to phone entry and resets the resend button and timer, so the next code request
     * starts with no countdown still running.
     */
    override fun showStepInputPhoneNumViewWhenVerifyCodeError() {
        updateStepView(STEP_INPUT_PHONE_NUMBER)
        //倒计时复位
        btnResendCode?.run {
            isEnabled = true
            setBackgroundResource(com.xd.sdk.common.R.drawable.xdg_agreement_positive_enable_button_bg)
        }
        countDownTimer?.cancel()
        //清空输入框
        etVerifyCodeInput?.setText("")
    }


    /**
     * The resend button stays disabled for the countdown and is re-enabled only in the timer's
     * onFinish.
     */
    override fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult?) {
        updateStepView(STEP_INPUT_VERIFICATION_CODE)
        btnResendCode?.run {
            isEnabled = false
            setBackgroundResource(com.xd.sdk.common.R.drawable.xdg_agreement_positive_disable_button_bg)
        }
        countDownResendButton(codeSendResult)
    }

    /**
     * The red border and text stay until the user types again in the phone field.
     */
    override fun showPhoneNumberFormatErrorTips(errorMsg: String) {
        llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorPhoneNumTips?.visibility = View.VISIBLE
        tvErrorPhoneNumTips?.text = errorMsg
    }

    override fun showVerificationErrorTips(errorMsg: String) {
        etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorVerifyCodeTips?.visibility = View.VISIBLE
        tvErrorVerifyCodeTips?.text = errorMsg
    }

    /**
     * Entering step 3 here records the previous step before the page loads; the error view's retry
     * also comes through here.
     */
    override fun showStepWebRiskView() {
        updateStepView(STEP_WEB_RISK)
        // Query parameters carry the login session, client, device, app version and default-locale
        // language into the page.
        val baseParams = mapOf<String, String>(
            "platform" to "Android",
            "eventSessionId" to LoginLogger.getInstance().eventSessionId,
            "login_type" to LoginEntryType.PHONE.name,
            "sub_login_type" to "text",
            "xd_client_id" to (XDConfigManager.getInstance().xdConfig?.clientId ?: ""),
            "device_id" to CurrentSessionDataManager.getInstance().getGuestUniqueID(),
            "os" to "Android",
            "app_version" to DeviceUtils.getPackageVersion(activity),
            "language" to Locale.getDefault().language
        )
        // Keeps only the scheme and host of the login endpoint after host replacement, and sets
        // the path to "awsc".
        val url = Uri.parse(
            HostManager.getReplacedHost(
                ApiEndpoint.LOGIN.getByRegionType()
            )
        )
            .buildUpon()
            .path("awsc").build()
        val urlWithParams = HttpUtils.buildUri(url, baseParams).toString()
        XDLogger.i("sign risk verify: $urlWithParams")
        // The loader is shown before loading; hideLoading is left to other code, since nothing
        // here calls it after the page loads.
        showLoading()
        webRiskVerify?.loadUrl(urlWithParams)
    }

    override fun showToast(msg: String) {
        // Does nothing once the fragment has no activity.
        activity?.run {
            ToastUtils.showShort(this, msg)
        }
    }

    override fun onDestroy() {
        // Pending JavaScript results are dropped so they cannot update views or send requests
        // after destruction.
        mHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        val presenter = mPresenter
        (presenter as? PhoneVerificationPresenterImpl)?.detachView()
        //释放web持有的资源
        webRiskVerify?.run {
            // The web view is destroyed and set to null so later ?. calls such as loadUrl do
            // nothing.
            destroy()
            webRiskVerify = null
        }
        super.onDestroy()
    }

    /**
     * The given width and height are ignored; the dialog is always 335 × 288 dp.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            UIUtils.dp2px(335f),
            UIUtils.dp2px(288f)
        )
    }

    override fun onDialogBackPressed() {
        // Only phone entry lets the default back handling run; the other steps go back one step
        // and return.
        when (currentStepIndex) {
            // The cancel callbacks here already dismiss the dialog before
            // super.onDialogBackPressed runs.
            STEP_INPUT_PHONE_NUMBER -> {
                //输入手机号步骤直接回调并关闭界面，不需要做任何reset
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(
                        null, XDGError(
                            60010,
                            "user cancel",
                            "user cancel"

                        )
                    )
                } else {
                    LoginLogger.getInstance().phoneBtnClick(3)
                    sendSignInResult(
                        null, XDGError(
                            60010,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )
                }
            }
            STEP_INPUT_VERIFICATION_CODE -> {
                //解绑流程，点击返回键，需要告知回调对应通知；之后重置UI回到输入手机号
                if (isHandlePhoneBindProcess) {
                    // Binding goes back quietly; unbinding reports the cancel, which dismisses the
                    // dialog, and the UI reset still runs.
                    if (!isBindRequest) {
                        onBindProcessResultCall(
                            null, XDGError(
                                60010,
                                "user cancel",
                                "user cancel"

                            )
                        )
                    }
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
                return
            }

            // Closes the web check just like the iv_dismiss_risk button, returning to the step
            // that opened it.
            STEP_WEB_RISK -> {
                //当前是web模型！获取该模型关闭之前的界面代码（关闭上一步需要该参数，显示对应的view）
                updateStepView(webRiskViewPreIndex)
                return
            }

            else -> return
        }
        super.onDialogBackPressed()
    }

}
