/*
 * Sends the login flow's analytics events to the cloud log. Each public method builds a property
 * set with properties(), adds its own fields, and hands it to logEvent, which stamps it and passes
 * it to CloudLogHelper. Every event reads the shared eventSessionId when it is built, so all
 * callers must share the one instance from getInstance(). loginSuccess and loginFailed log their
 * event first and only then replace the id, so the result event still belongs to the session it
 * closes.
 */
package com.xd.sdk.account.analytics;

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties;

import java.util.UUID;

/**
 * SLS events of one sign-in, from the entry pages to the result, all under one event session id.
 * The union login sends the id to the server, and the captcha page reads it. A new session starts
 * once a login has succeeded or failed.
 */
public final class LoginLogger {

    private static final String LOG_TAG = "sdklogin";

    /**
     * Volatile is what makes the double-checked locking in getInstance() work: without it, another
     * thread could see a reference to an object whose constructor has not finished.
     */
    private static volatile LoginLogger sInstance;

    /**
     * Each instance starts with a random UUID; after that, only loginSuccess and loginFailed
     * replace it. Events built before a replacement keep the old value.
     */
    private String eventSessionId = UUID.randomUUID().toString();

    private LoginLogger() {
    }

    public static LoginLogger getInstance() {
        // The unlocked check skips the lock once the instance exists. The locked re-check stops
        // two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (LoginLogger.class) {
                if (sInstance == null) {
                    sInstance = new LoginLogger();
                }
            }
        }
        return sInstance;
    }

    public String getEventSessionId() {
        return eventSessionId;
    }

    // region login steps

    public void loginPreLoginSuccess() {
        logEvent("sdklogin_pre_login_success", properties());
    }

    public void login2Authorize() {
        logEvent("sdklogin_to_authorize", properties());
    }

    public void login2AuthorizeSuccess() {
        logEvent("sdklogin_authorize_success", properties());
    }

    public void login2AuthorizeFailed(String reason) {
        CloudLogProperties properties = properties();
        properties.set("reason", reason);
        logEvent("sdklogin_authorize_fail", properties);
    }

    public void loginAntiAddictionStartup() {
        logEvent("sdklogin_anti_addiction_startup", properties());
    }

    public void loginAntiAddictionResult(int code, String reason, String extras) {
        CloudLogProperties properties = properties();
        properties.set("anti_addiction_code", code);
        properties.set("reason", reason);
        properties.set("extras", extras);
        logEvent("sdklogin_anti_addiction_result", properties);
    }

    public void loginSuccess() {
        logEvent("sdklogin_success", properties());
        // The id is replaced after logEvent, so the success event still carries the session it
        // ends; only later events get the new id.
        eventSessionId = UUID.randomUUID().toString();
    }

    public void loginFailed(String reason) {
        CloudLogProperties properties = properties();
        properties.set("reason", reason);
        logEvent("sdklogin_fail", properties);
        eventSessionId = UUID.randomUUID().toString();
    }

    /**
     * Logout adds its type but keeps the current session id, unlike the two result methods above.
     */
    public void logout(String logoutType) {
        CloudLogProperties properties = properties();
        properties.set("logout_type", logoutType);
        logEvent("sdklogin_logout", properties);
    }

    public void continueTapTapWebLoginPage(String pageName, String extras) {
        CloudLogProperties properties = properties();
        properties.set("page_name", pageName);
        properties.set("extras", extras);
        logEvent("sdklogin_continue_taptap_web_login", properties);
    }

    // endregion

    // region pages and buttons

    public void taptapAuthorizeConfirmPage() {
        logEvent("sdklogin_taptap_authorize_confirm_page", properties());
    }

    public void oneKeyLoginPage(String state) {
        CloudLogProperties properties = properties();
        properties.set("state", state);
        logEvent("sdklogin_one_key_login_page", properties);
    }

    public void smsLoginPage(String state, String reason) {
        CloudLogProperties properties = properties();
        properties.set("state", state);
        properties.set("reason", reason);
        logEvent("sdklogin_sms_login_page", properties);
    }

    public void emailLoginPage() {
        logEvent("sdklogin_email_login_page", properties());
    }

    public void phoneBtnClick(int buttonType) {
        CloudLogProperties properties = properties();
        properties.set("button_type", buttonType);
        logEvent("sdklogin_phone_button_click", properties);
    }

    public void emailBtnClick(int buttonType) {
        CloudLogProperties properties = properties();
        properties.set("button_type", buttonType);
        logEvent("sdklogin_email_button_click", properties);
    }

    public void captchaPage(String scene, int times) {
        CloudLogProperties properties = properties();
        properties.set("captcha_scene", scene);
        properties.set("times", times);
        logEvent("sdklogin_captcha_page", properties);
    }

    public void captchaSuccess(String scene, int times) {
        CloudLogProperties properties = properties();
        properties.set("captcha_scene", scene);
        properties.set("times", times);
        logEvent("sdklogin_captcha_success", properties);
    }

    // endregion

    // region one-time codes

    public void mobileOtpSendSuccess(int times) {
        // Success variants pass a null reason, so otpEvent leaves the reason key off the event
        // rather than sending it empty.
        otpEvent("sdklogin_mobile_otp_send_success", times, null);
    }

    public void mobileOtpSendFailed(int times, String reason) {
        otpEvent("sdklogin_mobile_otp_send_fail", times, reason);
    }

    public void mobileOtpVerifySuccess(int times) {
        otpEvent("sdklogin_mobile_otp_verify_success", times, null);
    }

    public void mobileOtpVerifyFailed(int times, String reason) {
        otpEvent("sdklogin_mobile_otp_verify_fail", times, reason);
    }

    public void emailOtpSendSuccess(int times) {
        otpEvent("sdklogin_email_otp_send_success", times, null);
    }

    public void emailOtpSendFailed(int times, String reason) {
        otpEvent("sdklogin_email_otp_send_fail", times, reason);
    }

    public void emailOtpVerifySuccess(int times) {
        otpEvent("sdklogin_email_otp_verify_success", times, null);
    }

    public void emailOtpVerifyFailed(int times, String reason) {
        otpEvent("sdklogin_email_otp_verify_fail", times, reason);
    }

    // endregion

    private void otpEvent(String eventName, int times, String reason) {
        CloudLogProperties properties = properties();
        properties.set("times", times);
        // A null reason is skipped, so a failure logged with a null reason carries the same keys
        // as a success; only the event name tells them apart.
        if (reason != null) {
            properties.set("reason", reason);
        }
        logEvent(eventName, properties);
    }

    /**
     * A new object is built for each event, so fields set for one event never carry over to the
     * next. login_type is read from CloudLogHelper every time, so each event records the temporary
     * login type current at that moment.
     */
    private CloudLogProperties properties() {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set("tag", LOG_TAG);
        properties.set("event_session_id", eventSessionId);
        properties.set("login_type", CloudLogHelper.getTempLoginType());
        return properties;
    }

    private void logEvent(String eventName, CloudLogProperties properties) {
        // The id joins the session id, event name and current millis with no separator. For
        // example, session "abc", event "sdklogin_success" and time 1000 give
        // "abcsdklogin_success1000".
        properties.set("logid", eventSessionId + eventName + System.currentTimeMillis());
        // The name is written here rather than in properties(), so every event carries exactly the
        // name its caller passed.
        properties.set("name", eventName);
        CloudLogHelper.logEvent(properties);
    }
}
