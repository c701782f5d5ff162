/*
 * Static entry point for sharing. Every call forwards to the XDShareCore singleton, which checks
 * state and parameters and then hands off to the platform implementation chosen by target. init
 * must run before shareText, or the text share fails with ERROR_CODE_NOT_INIT. Results and
 * failures arrive through XDShareCallback.
 */
package com.xd.share.cn;

import android.app.Activity;

import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

/**
 * 分享SDK的唯一入口类，使用方式如下:
 *
 * step1: XDShare.init(activity);
 * step2: 检查目标是否安装,如： XDShare.isTargetInstalled(target);
 * step3: 分享，如： XDShare.shareWebPage(target, scene, webPageConfig, shareCallback);
 *
 */
public class XDShare {

    /**
     * Negative codes passed to XDShareCallback.onFail: invalid params for null or empty input, not
     * init for text shares made before init, and other when TapSDKHelper reports a cloud run.
     */
    public static final int ERROR_CODE_INVALID_PARAMS = -1;
    public static final int ERROR_CODE_NOT_INIT = -2;
    public static final int ERROR_CODE_TARGET_NOT_INSTALLED = -3;
    public static final int ERROR_CODE_OTHER = -4;

    /**
     * 初始化，其中会解析配置中appid等信息
     *
     * @param activity activity
     */
    public static void init(Activity activity) {
        // Only the first call takes effect, so the first activity passed is the one kept.
        XDShareCore.getInstance().init(activity);
    }

    /**
     * 检查目标是否安装
     *
     * @param target 分享目标
     */
    public static boolean isTargetInstalled(int target) {
        // Target 0 checks WeChatShareImpl, 2 checks WeiboShareImpl, and any other value checks
        // QQShareImpl.
        return XDShareCore.getInstance().isTargetInstalled(target);
    }

    /**
     * 分享文本
     *
     * @param target   分享目标
     * @param scene    分享类型
     * @param text     分享文本
     * @param callback 结果回调
     */
    public static void shareText(
            int target,
            int scene,
            String text,
            XDShareCallback callback
    ) {
        // Null or empty text fails with invalid params.
        XDShareCore.getInstance().shareText(target, scene, text, callback);
    }

    /**
     * 分享图片
     *
     * @param target   分享目标
     * @param scene    分享类型
     * @param fileUrl  图片地址
     * @param callback 结果回调
     */
    public static void shareImage(
            int target,
            int scene,
            String fileUrl,
            XDShareCallback callback
    ) {
        // A null or empty fileUrl fails with invalid params.
        XDShareCore.getInstance().shareImage(target, scene, fileUrl, callback);
    }

    /**
     * 分享图片，当分享无法通过url获取到图片(如webview截屏)使用此方法
     *
     * @param target   分享目标
     * @param scene    分享类型
     * @param data     图片数据
     * @param callback 结果回调
     */
    public static void shareImage(
            int target,
            int scene,
            byte[] data,
            XDShareCallback callback
    ) {
        // Null or zero-length data fails with invalid params before reaching any platform.
        XDShareCore.getInstance().shareImage(target, scene, data, callback);
    }

    /**
     * 分享链接
     *
     * @param target   分享目标
     * @param scene    分享类型
     * @param data     链接相关数据实体
     * @param callback 结果回调 {@link XDShareCallback}
     */
    public static void shareWebPage(
            int target,
            int scene,
            WebPageData data,
            XDShareCallback callback
    ) {
        // Null data, or an empty title or url, fails with invalid params.
        XDShareCore.getInstance().shareWebPage(target, scene, data, callback);
    }
}
