/*
 * Wraps the phone-number auth SDK in a process-wide singleton that sets it up from the app config,
 * checks whether one-key phone sign-in can be used, pre-fetches the login page, builds the custom
 * sign-in page and requests the login token. init must run first, because it creates
 * mPhoneNumberAuthHelper, and the other methods do nothing or report failure while that field is
 * null. The SDK's asynchronous callbacks write the shared flags envAvailable,
 * isCurrentProcessEnvAvailable, envDisableExtras and hasPrefetchNumber, and callers read them
 * through the getters. The expected order is init, then configLoginPageUI, then getLoginToken,
 * then hideLoginLoading or quitOneKeyLoginPage. The permission scope list stored during page setup
 * is read back by getSelectedPermissionsArray and cleared on quit.
 */
package com.xd.third.logincn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.xd.sdk.account.R;
import com.xd.sdk.account.utils.PermissionScopeConfig;
import com.xd.sdk.account.utils.TapOneKeySignInHelper;
import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.entities.AliyunConfig;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.AppUtils;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.core.utils.UIUtils;
import com.xd.third.logincn.LoginCnResources;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通过阿里云提供的AuthSDK进行一键登录的工具类
 */
public final class AliPhoneAuthApiHelper {
   //阿里云认证SDK超时时间，即拉去一键登录页面超时时间，单位为毫秒
    private static final int TIME_OUT = 3000;
    /**
     * 导航栏-返回键
     */
    public static final String CODE_CUSTOM_IV_CLOSE = "custom_iv_close";
    /**
     * 手机号码切换按钮
     */
    public static final String CODE_CUSTOM_IV_PHONE_SWITCH = "custom_iv_phone_switch";
    /**
     * 邮箱号码切换文本按钮
     */
    public static final String CODE_CUSTOM_TV_EMAIL_SWITCH = "custom_tv_email_switch";
    /**
     * 手机号码切换按钮
     */
    private static final String CUSTOM_IMAGE_VIEW_SWITCH = "custom_iv_number_switch";
    /**
     * Keys under which custom views are registered with the SDK; CUSTOM_TEXT_VIEW_SWITCH holds the
     * same string as the public CODE_CUSTOM_TV_EMAIL_SWITCH.
     */
    private static final String CUSTOM_TEXT_VIEW_SWITCH = "custom_tv_email_switch";
    private static final String CUSTOM_SEPARATE_VIEW_LINE = "custom_v_separate_line";
    private static final String CUSTOM_SCOPE_LIST_VIEW = "custom_v_scope_list";
    /**
     * Passed to setProtocolAction in configLoginPageUI as the action tied to the privacy protocol
     * links on the sign-in page.
     */
    private static final String ACTION_OPEN_PROTOCOL_WEB = "com.xd.third.login.cn.protocolWeb";
    /**
     * Used for the phone number and the plain privacy text; HIGHLIGHT_TEXT_COLOR marks the
     * agreement names, and ALERT_TITLE_TEXT_COLOR is used for the privacy alert title.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#1D2127");
    private static final int HIGHLIGHT_TEXT_COLOR = Color.parseColor("#15c5ce");
    private static final int ALERT_TITLE_TEXT_COLOR = Color.parseColor("#222222");

    /**
     * volatile is required for the double-checked locking in getInstance, so that another thread
     * never sees a half-built instance through this field.
     */
    private volatile static AliPhoneAuthApiHelper sInstance = null;

    /**
     * Created only in init; while it is null, init has not run or has failed, and every method
     * below checks it before use.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    /**
     * Global availability flag. The shown code only ever sets it to false: for missing config, for
     * a null helper, for an exception in init and for an environment check failure.
     * envDisableExtras keeps the reason for the last such failure.
     */
    private boolean envAvailable = true;
    private String envDisableExtras;

    /**
     * Written only by the accelerateLoginPage callbacks: true after a successful pre-fetch and
     * false after a failed one.
     */
    private boolean hasPrefetchNumber = false;

    /**
     * Loaded once by getBtnDrawable and shared by the login button and the privacy alert button.
     */
    private Drawable btnDrawable;

    //当前进程环境是否可用（每一次请求都会进行变更）
    private boolean isCurrentProcessEnvAvailable = true;
    //权限清单列表
    private List<PermissionScopeConfig> permissionScopeConfigList;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static AliPhoneAuthApiHelper getInstance() {
        if (sInstance == null) {
            synchronized (AliPhoneAuthApiHelper.class) {
                if (sInstance == null) {
                    sInstance = new AliPhoneAuthApiHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * Stays null until a failure is recorded. It then holds one of three things: a fixed message,
     * a Throwable's toString, or the JSON built by parseErrorTokenRetExtras.
     */
    public String getEnvDisableExtras() {
        return envDisableExtras;
    }

    /**
     * @return 当前进程环境是否可用进行一键登录
     */
    public boolean isCurrentProcessEnvAvailable() {
        // Unlike envAvailable, this flag can go back to true, because a successful getLoginToken
        // sets it again.
        return isCurrentProcessEnvAvailable;
    }

    /**
     * 是否环境可用（全局）
     */
    public boolean isEnvAvailable() {
        return envAvailable;
    }

    public boolean isHasPrefetchNumber() {
        return hasPrefetchNumber;
    }

    /**
     * 初始化阿里云认证SDK
     * @param context 安卓系统的上下文
     */
    public void init(Context context) {
        // A missing config clears only the per-process flag and leaves envAvailable and
        // envDisableExtras unchanged.
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config == null) {
            isCurrentProcessEnvAvailable = false;
            return;
        }

        // 未配置阿里云的phoneAuthTokenAndroid信息，一键登录功能不可用
        final AliyunConfig aliyunConfig = config.aliyunConfig;
        // Without the SDK secret the helper is never created, so both flags go false and the
        // reason is recorded for getEnvDisableExtras.
        if (aliyunConfig == null || TextUtils.isEmpty(aliyunConfig.phoneAuthTokenAndroid)) {
            XDLogger.w("checkEnvAvailable onTokenFailed: your aliyunConfig in XDConfig.json file is empty, please check.");
            envAvailable = false;
            isCurrentProcessEnvAvailable = false;
            envDisableExtras = "aliyunConfig in XDConfig.json file is empty";
            return;
        }
        // 初始化阿里云认证
        try {
            // This listener gets the asynchronous result of the checkEnvAvailable call made below.
            // A success whose code equals "600024" starts accelerateLoginPage; any other success
            // code is only logged.
            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(context, new TokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    XDLogger.i("checkEnvAvailable onTokenSuccess: " + s);
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        if ("600024".equals(tokenRet.getCode())) {
                            accelerateLoginPage();
                        }
                    } catch (Exception e) {
                        XDLogger.e("checkEnvAvailable token parse error: " + e.getMessage());
                    }
                }

                @Override
                public void onTokenFailed(String s) {
                    // A failed environment check disables one-key sign-in globally and for this
                    // process, and stores the parsed code, message and vendor as the reason.
                    envAvailable = false;
                    isCurrentProcessEnvAvailable = false;
                    XDLogger.w("checkEnvAvailable onTokenFailed: " + s);
                    envDisableExtras = parseErrorTokenRetExtras(s);
                }
            });
            if (mPhoneNumberAuthHelper != null) {
                // The secret is set before checkEnvAvailable runs on the next lines, so the check
                // uses it; any result arrives later through the listener above.
                mPhoneNumberAuthHelper.setAuthSDKInfo(aliyunConfig.phoneAuthTokenAndroid);
                mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
                checkEnvAvailable();
            } else {
                XDLogger.w("PhoneNumberAuthHelper instance is null, env is not available");
                envAvailable = false;
                isCurrentProcessEnvAvailable = false;
                envDisableExtras = "get PhoneNumberAuthHelper instance return null";
            }
        } catch (Throwable throwable) {
            // Catching Throwable rather than Exception means linkage errors thrown by the SDK also
            // end in the disabled state instead of escaping init.
            XDLogger.w("init phoneNumberAuthHelper error: " + throwable);
            envAvailable = false;
            isCurrentProcessEnvAvailable = false;
            envDisableExtras = throwable.toString();
        }
    }

    /**
     * 校验环境是否可用
     */
    private void checkEnvAvailable() {
        if (mPhoneNumberAuthHelper != null) {
            // The argument is passed to the SDK as it stands; the outcome comes back through the
            // TokenResultListener registered in init, not as a return value.
            mPhoneNumberAuthHelper.checkEnvAvailable(2);
        }
    }

    /**
     * 拉取一键登录页面
     */
    private void accelerateLoginPage() {
        if (mPhoneNumberAuthHelper != null) {
            // Gives the pre-fetch TIME_OUT, which is 3000 ms. Its result only changes
            // hasPrefetchNumber and has no effect on the availability flags.
            mPhoneNumberAuthHelper.accelerateLoginPage(TIME_OUT, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    XDLogger.i("accelerateLoginPage success: " + s);
                    hasPrefetchNumber = true;
                }

                @Override
                public void onTokenFailed(String s, String s1) {
                    XDLogger.e("accelerateLoginPage failed: " + s + ", " + s1);
                    hasPrefetchNumber = false;
                }
            });
        }
    }

    /**
     * 配置登录一键认证页面
     * @param context 安卓系统的上下文
     * @param listener 获取认证按钮点击回调
     */
    public void configLoginPageUI(final Context context, String[] permissions, final AuthUIControlClickListener listener) {
        // Returns silently when init never created the helper, so the SDK keeps whatever page
        // config it already had.
        if (mPhoneNumberAuthHelper == null) {
            return;
        }

        // The list is kept on the instance so the scope views built below and
        // getSelectedPermissionsArray work on the same objects; item clicks change their selected
        // state in place.
        this.permissionScopeConfigList = TapOneKeySignInHelper.getPermissionScopeConfigList(permissions);
        // The scope panel is shown only when enableTapPostAuth is off and the request is not just
        // the single basic-info permission; either condition alone hides it.
        final boolean isShowScopeDialog = !XDConfigManager.getInstance().getXdConfig().enableTapPostAuth && !TapOneKeySignInHelper.isSingleBasicInfoPermission();

        Resources resources = context.getResources();
        Configuration configuration;
        // Defaults to portrait when the resources or the configuration are null.
        boolean isLandscape = resources != null && (configuration = resources.getConfiguration()) != null
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        //set ui callback
        mPhoneNumberAuthHelper.setUIClickListener(listener);
        // Earlier registrations are removed first, so calling this method again does not stack
        // duplicate action bars or switch views on the page.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        //add action bar
        mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(
                new AuthRegisterXmlConfig.Builder()
                        .setLayout(LoginCnResources.layout.custom_phone_sign_in_action_bar, new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(View view) {
                                // The close button quits the page and detaches the auth listener
                                // before reporting CODE_CUSTOM_IV_CLOSE; the view and context
                                // arguments passed to the caller's listener are null.
                                View btnClose = findViewById(LoginCnResources.id.iv_close);
                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mPhoneNumberAuthHelper.quitLoginPage();
                                        mPhoneNumberAuthHelper.setAuthListener(null);
                                        if (null != listener) {
                                            listener.onClick(AliPhoneAuthApiHelper.CODE_CUSTOM_IV_CLOSE, null, null);
                                        }
                                    }
                                });
                            }
                        })
                        .build());
        //add phone switch view
        mPhoneNumberAuthHelper.addAuthRegistViewConfig(CUSTOM_IMAGE_VIEW_SWITCH, new AuthRegisterViewConfig.Builder()
                .setView(generatePhoneSwitchImageView(context, isLandscape, isShowScopeDialog))
                .setRootViewId(2)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        // The same pattern applies here: quit the page, drop the token listener,
                        // then tell the caller which control was tapped by its code.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        if (null != listener) {
                            listener.onClick(CODE_CUSTOM_IV_PHONE_SWITCH, null, null);
                        }
                    }
                })
                .build());
        //add separate line view
        mPhoneNumberAuthHelper.addAuthRegistViewConfig(CUSTOM_SEPARATE_VIEW_LINE, new AuthRegisterViewConfig.Builder()
                .setView(generateSeparateLineView(context, isLandscape, isShowScopeDialog))
                .setRootViewId(2)
                .build());
        //add email switch view
        mPhoneNumberAuthHelper.addAuthRegistViewConfig(CUSTOM_TEXT_VIEW_SWITCH, new AuthRegisterViewConfig.Builder()
                .setView(generateEmailSwitchTextView(context, isShowScopeDialog))
                .setRootViewId(2)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        if (null != listener) {
                            listener.onClick(CODE_CUSTOM_TV_EMAIL_SWITCH, null, null);
                        }
                    }
                })
                .build());
        // 添加权限描述清单列表
        if (isShowScopeDialog) {
            // Registered only when the scope panel is shown; unlike the other custom views, it
            // uses root view id 0 instead of 2.
            mPhoneNumberAuthHelper.addAuthRegistViewConfig(CUSTOM_SCOPE_LIST_VIEW, new AuthRegisterViewConfig.Builder()
                    .setView(generatePermissionScopeView(context, isLandscape))
                    .setRootViewId(0)
                    .build());
        }
        //初始化授权页面的参数配置
        AuthUIConfig.Builder uiConfigBuilder = configPortraitUIConfigByScreenOrientation(isLandscape, isShowScopeDialog)
                // 导航栏配置
                .setNavHidden(true)
                // 系统状态栏透传
                .setStatusBarHidden(true)
                // 是否隐藏导航返回按钮
                .setNavReturnHidden(true)
                // 状态栏字体和背景设置
                .setStatusBarUIFlag(1)
                .setDialogBottom(false)

                .setSloganHidden(true)

                // 手机号码栏配置
                .setNumberSizeDp(20)
                .setNumberColor(DEFAULT_TEXT_COLOR)
                .setNumberLayoutGravity(Gravity.LEFT)

                // 隐私栏配置
                .setAppPrivacyColor(DEFAULT_TEXT_COLOR, HIGHLIGHT_TEXT_COLOR)
                .setProtocolAction(ACTION_OPEN_PROTOCOL_WEB)
                .setPackageName(LifeUtil.getApp().getPackageName())
                .setPrivacyConectTexts(new String[]{"&", "&"})
                .setPrivacyOperatorIndex(2)
                .setPrivacyTextSizeDp(12)
                .setPrivacyMargin(16)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.LEFT)
                // 应用条款
                .setUncheckedImgPath("icon_shape_unchecked")
                .setCheckedImgPath("icon_agreement_checkbox_checked")
                .setPrivacyBefore("勾选即表示同意 " + "TapTap")
                .setAppPrivacyOne("《服务协议》", "https://www.taptap.cn/doc/terms/")
                .setAppPrivacyTwo("《隐私协议》", "https://www.taptap.cn/doc/privacy-policy/")

                // 一键登录按钮
                .setLogBtnToastHidden(true)
                .setLogBtnText(context.getString(R.string.xd_acc_common_one_key_sign_in))
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnTextSizeDp(14)
                .setLogBtnWidth(256)
                .setLogBtnHeight(40)
                .setLogBtnBackgroundDrawable(getBtnDrawable())

                // 自定义登录页面底部的切换账号
                .setSwitchAccHidden(true)

                // 自定义隐私弹窗
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertAlignment(Gravity.CENTER)
                .setPrivacyAlertBackgroundColor(Color.WHITE)
                .setPrivacyAlertWidth(300)
                .setPrivacyAlertHeight(172)
                .setPrivacyAlertCloseImagDrawable(ResourcesCompat.getDrawable(LifeUtil.getApp().getResources(),
                        com.xd.sdk.common.R.drawable.selector_pressed_icon_close_button, null))
                .setPrivacyAlertTitleContent("服务协议与隐私政策")
                .setPrivacyAlertTitleTypeface(Typeface.DEFAULT_BOLD)
                .setPrivacyAlertTitleTextSize(16)
                .setPrivacyAlertTitleAlignment(Gravity.LEFT)
                .setPrivacyAlertTitleOffsetX(16)
                .setPrivacyAlertTitleColor(ALERT_TITLE_TEXT_COLOR)
                .setPrivacyAlertBefore("进入下一步前，请仔细阅读并同意")
                .setPrivacyAlertContentTextSize(13)
                .setPrivacyAlertContentColor(HIGHLIGHT_TEXT_COLOR)
                .setPrivacyAlertContentBaseColor(DEFAULT_TEXT_COLOR)
                .setPrivacyAlertContentHorizontalMargin(16)
                .setPrivacyAlertCornerRadiusArray(new int[]{8,8,8,8})
                .setPrivacyAlertBtnTextColor(Color.WHITE)
                .setPrivacyAlertBtnWidth(140)
                .setPrivacyAlertBtnHeigth(36)
                .setPrivacyAlertBtnBackgroundImgDrawable(getBtnDrawable())
                .setPrivacyAlertEntryAnimation("in_activity")
                .setPrivacyAlertExitAnimation("out_activity")

                .setPageBackgroundPath("xdg_shape_solid_white_rounder_corners_8dp")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity");
        // The builder starts from configPortraitUIConfigByScreenOrientation, which sets the
        // offsets and dialog size; the chain above adds the settings shared by both layouts, and
        // the result replaces the SDK's page config.
        AuthUIConfig uiConfig = uiConfigBuilder.create();
        mPhoneNumberAuthHelper.setAuthUIConfig(uiConfig);
    }

    /**
     * 阿里云认证SDK获取一键登录的手机号以及对应的token信息
     * @param context 安卓系统上下文
     * @param listener 获取结果回调接口
     */
    public void getLoginToken(Context context, TokenResultListener listener) {
        // The caller's listener is wrapped so the per-process flag can be updated before results
        // are forwarded; listener must be non-null, since both branches call it.
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.setAuthListener(new TokenResultListener() {
                @Override
                public void onTokenFailed(String msg) {
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(msg);
                        String resultCode = tokenRet.getCode();
                        // A failure code that starts with "7" leaves the process flag unchanged,
                        // while any other non-null code marks the process unavailable. For
                        // example, a code beginning with "6" turns it false. A null code or a
                        // parse error leaves the flag as it was.
                        if (resultCode != null && !resultCode.startsWith("7")) {
                            isCurrentProcessEnvAvailable = false;
                        }
                    } catch (Exception e) {
                        XDLogger.w("getLoginToken onTokenFailed parse error: " + e);
                    }
                    // The original message is always forwarded, even when it could not be parsed.
                    listener.onTokenFailed(msg);
                }

                @Override
                public void onTokenSuccess(String s) {
                    // A success restores the per-process flag, so an earlier token failure does
                    // not keep this process disabled.
                    isCurrentProcessEnvAvailable = true;
                    listener.onTokenSuccess(s);
                }
            });
            mPhoneNumberAuthHelper.getLoginToken(context, TIME_OUT);
        } else {
            // When init never created the helper, the failure message is plain text, not TokenRet
            // JSON, so callers that parse it get a parse error.
            listener.onTokenFailed("phoneNumberAuthHelper is null.");
        }
    }

    public String[] getSelectedPermissionsArray() {
        // Reflects the checkbox choices made on the scope item views, because those clicks update
        // the same config objects. After quitOneKeyLoginPage the list passed here is null.
        return TapOneKeySignInHelper.getSelectedPermissionsArray(permissionScopeConfigList);
    }

    public void hideLoginLoading() {
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.hideLoginLoading();
        }
    }

    public void quitOneKeyLoginPage() {
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.quitLoginPage();
            mPhoneNumberAuthHelper.setAuthListener(null);
            // The list is cleared only when a helper exists; without one, quitting changes
            // nothing.
            permissionScopeConfigList = null;
        }
    }

    private void setPermissionScopeTitle(Context context, TextView tvTitle, String gameName) {
        if (tvTitle == null) {
            return;
        }
        try {
            // Formats the title resource with gameName and makes the first occurrence of the name
            // bold black. For example, with a title "Sign in to %s" and the name "Demo", the text
            // is "Sign in to Demo", start is 11 and end is 15. Any exception leaves the view with
            // its inflated text.
            String title = String.format(Locale.US, context.getString(R.string.xd_acc_one_key_sign_in_permission_scope_title), gameName);
            SpannableString spannableString = new SpannableString(title);
            int start = title.indexOf(gameName);
            int end = start + gameName.length();
            // An absent name gives start -1 and is skipped. An empty name gives start 0 and end 0,
            // fails end > start, and gets no span.
            if (start >= 0 && end >= 0) {
                if (end > start) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            tvTitle.setText(spannableString);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("RtlHardcoded")
    private AuthUIConfig.Builder configPortraitUIConfigByScreenOrientation(boolean isLandscape, boolean isShowScopeDialog) {
        AuthUIConfig.Builder uiConfigBuilder = new AuthUIConfig.Builder();
        if (!isLandscape || !isShowScopeDialog) {
            uiConfigBuilder
                    .setNumberFieldOffsetX(16)
                    .setNumFieldOffsetY(72)
                    .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)
                    .setPrivacyOffsetY(163)
                    .setLogBtnOffsetY(212)
                    .setDialogWidth(335)
                    .setDialogHeight(isShowScopeDialog ? 443 : 320);
        } else {
            uiConfigBuilder.setNumberFieldOffsetX(26)
                    .setNumFieldOffsetY(82)
                    .setProtocolLayoutGravity(Gravity.LEFT)
                    .setPrivacyOffsetY(184)
                    .setLogBtnOffsetY(232)
                    .setDialogWidth(665)
                    .setDialogHeight(340);
        }
        return uiConfigBuilder;
    }

    private Drawable getBtnDrawable() {
        // Loaded from the application resources on first use and reused afterwards.
        if (btnDrawable == null) {
            btnDrawable = ResourcesCompat.getDrawable(LifeUtil.getApp().getResources(),
                    com.xd.sdk.common.R.drawable.xdg_agreement_positive_enable_button_bg, null);
        }
        return btnDrawable;
    }

    private ImageView generatePhoneSwitchImageView(Context context, boolean isLandscape, boolean isShowScopeDialog) {
        ImageView iconPhoneSwitch = new ImageView(context);
        iconPhoneSwitch.setImageResource(LoginCnResources.drawable.selector_icon_one_key_switch_phone_button);
        UIUtils uiUtils = UIUtils.INSTANCE;
        int iconSize = uiUtils.dp2px(24);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // The wide layout moves the icon 10 dp right, from 146 to 156, matching the number field's
        // move from X 16 to X 26.
        if (isLandscape && isShowScopeDialog) {
            params.setMargins(uiUtils.dp2px(156), uiUtils.dp2px(4), 0, 0);
        } else {
            params.setMargins(uiUtils.dp2px(146), uiUtils.dp2px(4), 0, 0);
        }
        iconPhoneSwitch.setLayoutParams(params);
        return iconPhoneSwitch;
    }

    private TextView generateEmailSwitchTextView(Context context, boolean isShowScopeDialog) {
        TextView tvEmailSwitch = new TextView(context);
        tvEmailSwitch.setText(context.getString(R.string.xd_acc_one_key_sign_in_older_user_login_by_email));
        tvEmailSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvEmailSwitch.setTextColor(context.getResources().getColor(com.xd.sdk.common.R.color.xdg_color_15c5ce));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        UIUtils uiUtils = UIUtils.INSTANCE;
        // The horizontal margin depends only on whether the scope panel is shown, not on
        // orientation: 245 dp with it and 235 dp without.
        params.setMargins(uiUtils.dp2px(isShowScopeDialog ? 245 : 235), uiUtils.dp2px(53), 0, 0);
        tvEmailSwitch.setLayoutParams(params);
        return tvEmailSwitch;
    }

    /**
     * Returns a JSON object with the keys resultCode, msg and vendorName. If the input cannot be
     * parsed, it returns the exception's text instead, so init still records a reason.
     */
    public static String parseErrorTokenRetExtras(String tokenRetJson) {
        try {
            TokenRet tokenRet = TokenRet.fromJson(tokenRetJson);
            Map<String, String> map = new HashMap<>(3);
            map.put("resultCode", tokenRet.getCode());
            map.put("msg", tokenRet.getMsg());
            map.put("vendorName", tokenRet.getVendorName());
            return GsonUtils.obj2Json(map);
        } catch (Exception e) {
            return e.toString();
        }
    }

    private View generateSeparateLineView(Context context, boolean isLandscape, boolean isShowScopeDialog) {
        View separateView = new View(context);
        separateView.setBackgroundColor(Color.parseColor("#EBEFF0"));
        UIUtils uiUtils = UIUtils.INSTANCE;
        // The line is 303 dp wide, 0.5 dp thick and 40.5 dp from the top in both layouts.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                uiUtils.dp2px(303), uiUtils.dp2px(0.5F));

        // In the wide layout the line is placed 16 dp from the left; otherwise it is centred
        // horizontally.
        if (isLandscape && isShowScopeDialog) {
            int margin = uiUtils.dp2px(16);
            int topMargin = uiUtils.dp2px(40.5f);
            params.setMargins(margin, topMargin, margin, 0);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, uiUtils.dp2px(40.5f), 0, 0);
        }
        separateView.setLayoutParams(params);
        return separateView;
    }

    private View generatePermissionScopeView(Context context, boolean isLandscape) {
        // Inflated without a parent, so the layout params set at the end are the only ones the SDK
        // sees.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_tap_one_key_permission_scope, null, false);
        LinearLayout llPermissionContainer = dialogView.findViewById(R.id.ll_permission_container);
        final TextView tvPermissionTitle = dialogView.findViewById(R.id.tv_permission_title);
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        String gameName = null;
        if (config != null) {
            gameName = config.gameName;
        }
        // Falls back to the app name when the config is missing or gameName is empty.
        setPermissionScopeTitle(context, tvPermissionTitle, TextUtils.isEmpty(gameName) ? AppUtils.getAppName(context) : gameName);
        if (permissionScopeConfigList != null && !permissionScopeConfigList.isEmpty()) {
            for (PermissionScopeConfig permissionScopeConfig : permissionScopeConfigList) {
                // Only entries that support a description get a row; a null or empty list leaves
                // the container empty.
                if (permissionScopeConfig.isSupportShowDescription()) {
                    llPermissionContainer.addView(generateScopeItemView(context, permissionScopeConfig));
                }
            }
        }

        RelativeLayout.LayoutParams params;
        // Only called when the panel is shown, so landscape here means the 665 dp wide dialog: the
        // 299 by 157 dp panel sits 354 dp from the left, next to the sign-in content.
        if (isLandscape) {
            params = new RelativeLayout.LayoutParams(UIUtils.INSTANCE.dp2px(299), UIUtils.INSTANCE.dp2px(157));
            params.setMargins(UIUtils.INSTANCE.dp2px(354), UIUtils.INSTANCE.dp2px(11), 0, 0);
        } else {
            // 设置 dialog 的宽高及样式
            params = new RelativeLayout.LayoutParams(UIUtils.INSTANCE.dp2px(319), UIUtils.INSTANCE.dp2px(123));
            params.setMargins(0, UIUtils.INSTANCE.dp2px(264), 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        dialogView.setLayoutParams(params);
        return dialogView;
    }

    private View generateScopeItemView(Context context, final PermissionScopeConfig permissionScopeConfig) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.xd_acc_item_permission_scope, null, false);
        final ImageView ivItemPermissionCheckbox = itemView.findViewById(R.id.iv_item_permission_checkbox);
        TextView tvPermissionItemDesc = itemView.findViewById(R.id.tv_item_permission_scope_detail);
        tvPermissionItemDesc.setText(permissionScopeConfig.getPermissionDescription());
        // Disabled entries show a disabled checkbox with no selection applied, and the click
        // handler below ignores them.
        if (permissionScopeConfig.isEnable()) {
            ivItemPermissionCheckbox.setEnabled(true);
            ivItemPermissionCheckbox.setSelected(permissionScopeConfig.isSelected());
        } else {
            ivItemPermissionCheckbox.setEnabled(false);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionScopeConfig.isEnable()) {
                    // The view's selected state and the config object are always toggled together,
                    // so reading the state from the view keeps both in step and
                    // getSelectedPermissionsArray sees the change.
                    boolean isSelected = ivItemPermissionCheckbox.isSelected();
                    ivItemPermissionCheckbox.setSelected(!isSelected);
                    permissionScopeConfig.setSelected(!isSelected);
                }
            }
        });
        return itemView;
    }
}
