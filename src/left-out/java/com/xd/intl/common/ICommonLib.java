/*
 * Declares the operations a game calls on the SDK: initialization, language, captcha validation,
 * exit handling, event tracking, web pages, store review, the AppsFlyer customer ID, region info
 * and agreement pages. Initialization comes in two forms, with and without an XDConfig, and both
 * report completion through an XDGInitCallback; isInitialized lets callers check that state later.
 * Results that come back later are delivered through callback interfaces (XDGInitCallback,
 * XDGCaptchaResultCallback, WebActionCallback, Callback) and not as return values, which is why
 * those methods return void. Tracking methods take plain strings, except that trackRole takes the
 * server ID as an int and trackEvent may also take a map of parameters.
 */
package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.intl.common.callback.XDGCaptchaResultCallback;
import com.xd.intl.common.callback.XDGInitCallback;

import java.util.Map;

import l2.l_2;
import l2.m_2;

/**
 * 游戏对外SDK的核心操作API描述声明类。
 */
public interface ICommonLib {

    /**
     * init the SDK with initialization callback.
     *
     * @param context  The current Activity.
     * @param callback which will be run when the initialization been done.
     */
    void init(@m_2 Activity context, @m_2 XDGInitCallback callback);


    /**
     * init the SDK with the given config.
     *
     * @param context  The current Activity.
     * @param settings The game settings, see {@link XDConfig}.
     * @param callback which will be run when the initialization been done.
     */
    void initWithConfig(@m_2 Activity context, @m_2 XDConfig settings, @m_2 XDGInitCallback callback);

    /**
     * Determine whether the SDK init done.
     *
     * @return true if init successful, false if not.
     */
    boolean isInitialized();

    /**
     * Manually set the language of the SDK.
     *
     * @param language The language value.
     */
    void setLanguage(int language);

    /**
     * Validate with a captcha. The callback receives the captcha token or an error.
     *
     * @param activity         The activity which SDK shows from.
     * @param aid              The account to validate.
     * @param validateCallback The validate callback.
     */
    void validateWithCaptcha(@m_2 Activity activity, @m_2 String aid, @m_2 XDGCaptchaResultCallback validateCallback);

    /**
     * Set the handler for exit events.
     *
     * @param handler the exit handler
     */
    void setExitHandler(@m_2 IExitCallback handler);

    /********** 事件追踪 *********/

    /**
     * Report sdk event
     *
     * @param category category
     * @param action   action
     * @param label    label
     */
    void report(@m_2 String category, @m_2 String action, @m_2 String label);


    /**
     * tracking role info
     *
     * @param roleId     The role ID
     * @param roleName   The role name
     * @param serverName The server where role exists
     * @param serverId   The server ID
     */
    void trackRole(@m_2 String roleId,
                   @m_2 String roleName,
                   @m_2 String serverName,
                   int serverId);

    /**
     * User has created a game role.
     */
    void eventCreateRole();

    /**
     * User has completed the tutorial in the game.
     */
    void eventCompletedTutorial();

    /**
     * Track an achievement.
     */
    void trackAchievement();

    /**
     * Track the user with specified user identification.
     *
     * @param userIdentification member identification
     */
    void trackUser(@m_2 String userIdentification);

    /**
     * Track the current user.
     */
    void trackUser();


    /**
     * Tracks an event identified only by its category string, with no extra data; use the overload
     * below to attach parameters.
     */
    void trackEvent(@m_2 String category);

    /**
     * Same as the category-only overload, but also carries event parameters as a map with String
     * keys and values of any type.
     */
    void trackEvent(@m_2 String category, @l_2 Map<String, ?> params);

    /**
     * Preload a web page.
     *
     * @param activity     The Activity
     * @param web_page_url The URL of a web page
     */
    void preloadWebPage(@m_2 Activity activity, @m_2 String web_page_url);

    /**
     * Open url in a web page.
     *
     * @param activity     The Activity
     * @param url          The url you will open.
     * @param callbackName The callback which receives the web page actions by {@link WebActionCallback#onAction(int, Map) onAction}.
     */
    void openWebPage(@m_2 Activity activity,
                     @m_2 String url,
                     @m_2 WebActionCallback callbackName);

    /**
     * Takes no arguments and returns nothing, so this interface gives the caller no way to learn
     * the outcome of the review request.
     */
    void storeReview();

    /**
     * Set one customerId for AppsFlyer.
     *
     * @param customerId Customer User ID
     */
    void setAFCustomerId(@m_2 String customerId);


    /***********国家信息获取*/


    /**
     * 获取当前服务器的国家信息.
     *
     * @param callback The callback。返回的XDGError在请求成功的情况下一直为null。
     */
    void getRegionInfo(@m_2 Callback<XDGRegionInfo> callback);

    /**
     * 展示条款页面.
     *
     * @param type The type will be shows.
     */
    void showDetailAgreement(@m_2 String type);
}
