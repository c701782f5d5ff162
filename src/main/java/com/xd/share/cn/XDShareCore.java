/*
 * Implements the share calls behind XDShare as one shared instance. init reads XDConfig once and
 * sets up each platform implementation whose app id is set. Each share then runs its guards in
 * order: shareText first checks init, every share checks for a cloud run, then each checks its
 * parameters. Only after these does it hand off to the implementation chosen by target. Failures
 * go to the callback when one is given and are otherwise dropped.
 */
package com.xd.share.cn;

import android.app.Activity;
import android.text.TextUtils;

import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.entities.QQConfig;
import com.xd.sdk.common.entities.WeChatConfig;
import com.xd.sdk.common.entities.WeiBoConfig;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.taptap.wrapper.TapSDKWrapper;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.impl.AbsShareData;
import com.xd.share.cn.impl.QQShareImpl;
import com.xd.share.cn.impl.WeChatShareImpl;
import com.xd.share.cn.impl.WeiboShareImpl;
import com.xd.share.cn.model.WebPageData;

/**
 * 分享功能的内部实现，按分享目标分发到各平台
 */
class XDShareCore {

    /**
     * The enum constant's field is created once, when Single is first used, and class
     * initialisation makes that creation thread-safe.
     */
    enum Single {
        INSTANCE;
        XDShareCore shareCore = new XDShareCore();
    }

    /**
     * Set by init and never reset; read only through checkInit.
     */
    private boolean hasInit = false;
    private Activity activity;

    /**
     * Returns false and reports ERROR_CODE_NOT_INIT when init has not run; with a null callback
     * nothing is reported.
     */
    private boolean checkInit(XDShareCallback shareCallback) {
        if (!hasInit) {
            if (shareCallback != null) {
                shareCallback.onFail(XDShare.ERROR_CODE_NOT_INIT, "please call init first");
            }
            return false;
        }
        return true;
    }

    /**
     * 当TapTap开启云游戏时，禁止分享
     */
    private boolean checkNeedBlockShareWhenInTapCloud(XDShareCallback shareCallback) {
        // Returns true, meaning the caller must stop, after reporting ERROR_CODE_OTHER.
        if (TapSDKWrapper.INSTANCE.isRunInCloud()) {
            if (shareCallback != null) {
                shareCallback.onFail(XDShare.ERROR_CODE_OTHER, "share is not allowed when in Tap Cloud");
            }
            return true;
        }
        return false;
    }

    protected static XDShareCore getInstance() {
        return Single.INSTANCE.shareCore;
    }

    // 0: 微信, 2: 微博, 其他: QQ
    private AbsShareData getTargetImpl(int type) {
        AbsShareData instance;
        switch (type) {
            case 0:
                instance = WeChatShareImpl.getInstance();
                break;
            case 2:
                instance = WeiboShareImpl.getInstance();
                break;
            // Any unknown target, for example 5 or -1, lands on QQShareImpl, so no target value is
            // rejected here.
            default:
                instance = QQShareImpl.getInstance();
                break;
        }
        return instance;
    }

    protected void init(Activity activity) {
        // Later calls return here, so a changed config or activity is never picked up.
        if (hasInit) {
            return;
        }
        this.activity = activity;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // A missing config still marks init done, so shareText passes checkInit although no
        // platform was set up.
        if (xdConfig == null) {
            hasInit = true;
            return;
        }
        WeChatConfig weChatConfigBundle = xdConfig.weChatConfig;
        // The three platform checks are independent, so any subset of platforms may end up set up.
        if (weChatConfigBundle != null
                && !TextUtils.isEmpty(weChatConfigBundle.appId)) {
            WeChatShareImpl.getInstance().init(activity, weChatConfigBundle);
        }
        QQConfig qqConfigBundle = xdConfig.qqConfig;
        if (qqConfigBundle != null
                && !TextUtils.isEmpty(qqConfigBundle.appId)) {
            QQShareImpl.getInstance().init(activity, qqConfigBundle);
        }
        WeiBoConfig weiBoConfigBundle = xdConfig.weiBoConfig;
        if (weiBoConfigBundle != null
                && !TextUtils.isEmpty(weiBoConfigBundle.appId)) {
            WeiboShareImpl.getInstance().init(activity, weiBoConfigBundle);
        }
        // Marked only after every setup attempt has run.
        hasInit = true;
    }

    protected boolean isTargetInstalled(int target) {
        return getTargetImpl(target).checkTargetInstalled();
    }

    protected void shareText(
            int target,
            int scene,
            String text,
            XDShareCallback callback
    ) {
        // Because of this order, an uninitialised call reports NOT_INIT even when running in the
        // cloud.
        if (!checkInit(callback)) {
            return;
        }
        if (checkNeedBlockShareWhenInTapCloud(callback)) {
            return;
        }
        // TextUtils.isEmpty treats null and a zero-length string alike, and both fail as invalid
        // params.
        if (!TextUtils.isEmpty(text)) {
            getTargetImpl(target).shareText(scene, text, callback);
        } else {
            if (callback != null) {
                callback.onFail(XDShare.ERROR_CODE_INVALID_PARAMS, "invalid params text in shareText");
            }
        }
    }

    protected void shareImage(
            int target,
            int scene,
            byte[] data,
            XDShareCallback callback
    ) {
        if (checkNeedBlockShareWhenInTapCloud(callback)) {
            return;
        }
        // A non-null but empty array, such as new byte[0], is also rejected as invalid params.
        if (data != null && data.length != 0) {
            getTargetImpl(target).shareImage(scene, data, callback);
        } else {
            if (callback != null) {
                callback.onFail(XDShare.ERROR_CODE_INVALID_PARAMS, "invalid params imageData in shareImage");
            }
        }
    }

    protected void shareImage(
            int target,
            int scene,
            String fileUrl,
            XDShareCallback callback
    ) {
        if (checkNeedBlockShareWhenInTapCloud(callback)) {
            return;
        }
        if (!TextUtils.isEmpty(fileUrl)) {
            getTargetImpl(target).shareImage(scene, fileUrl, callback);
        } else {
            if (callback != null) {
                callback.onFail(XDShare.ERROR_CODE_INVALID_PARAMS, "invalid params imageUri in shareImage");
            }
        }
    }

    protected void shareWebPage(
            int target,
            int scene,
            WebPageData webPageConfig,
            XDShareCallback callback
    ) {
        if (checkNeedBlockShareWhenInTapCloud(callback)) {
            return;
        }
        // A null config is checked first, then a missing title or url; the second message prints
        // both values so the empty one can be seen.
        if (webPageConfig == null) {
            if (callback != null) {
                callback.onFail(XDShare.ERROR_CODE_INVALID_PARAMS, "invalid params webPageConfig : " + null);
            }
        } else if (TextUtils.isEmpty(webPageConfig.title) || TextUtils.isEmpty(webPageConfig.url)) {
            if (callback != null) {
                callback.onFail(XDShare.ERROR_CODE_INVALID_PARAMS, "invalid params url or title in shareWebPage : title = " + webPageConfig.title + " url = " + webPageConfig.url);
            }
        } else {
            getTargetImpl(target).shareWebPage(scene, webPageConfig, callback);
        }
    }
}
