/*
 * Defines the common flow for a share target: each public share method first checks that init has
 * run, then hands the request to an abstract handler that a subclass implements. The hasInit flag
 * is set only by a subclass init and gates every share call and the install check. Until it is
 * true, callers get onFail with code -2, or false from checkTargetInstalled. Subclasses also share
 * context, used for path resolution, and bridgeActivity, which clearBridge finishes and drops once
 * a share ends.
 */
package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.sdk.core.utils.FileUtils;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import java.io.File;

public abstract class AbsShareData {
    public static final int SHARE_TYPE_IMAGE = 1;
    public static final int SHARE_TYPE_TEXT = 2;
    public static final int SHARE_TYPE_WEB_PAGE = 3;

    protected Activity context;
    /**
     * Set by a subclass when a share runs inside a helper activity. clearBridge finishes it and
     * resets it to null, so later calls do nothing.
     */
    protected Activity bridgeActivity;

    //标记sdk是否初始化
    protected boolean hasInit = false;

    //清除透明界面
    protected void clearBridge() {
        // An activity that is already destroyed is not finished again, and in that case the field
        // keeps its reference.
        if (bridgeActivity != null && !bridgeActivity.isDestroyed()) {
            bridgeActivity.finish();
            bridgeActivity = null;
        }
    }

    /**
     * 初始化
     */
    public abstract void init(Activity context, Object config);

    /**
     * 检查调用方实现的 onActivityResult(int requestCode, int resultCode, Intent data) 中是否要调用
     *
     * @param requestCode -
     * @param resultCode  -
     * @param data        -
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 查询目标 App 是否安装
     *
     * @return 检查结果
     */
    public boolean checkTargetInstalled() {
        // Passes null so a false result comes back without any callback firing.
        if (!checkInit(null)) {
            return false;
        }
        return isTargetInstalled();
    }

    protected abstract boolean isTargetInstalled();

    /**
     * 分享图片，该图片是本地地址（可以是文件路径或uri）
     *
     * @param scene            分享目标
     * @param imageUri         本地图片路径
     * @param xdShareCallback  调用方回调
     */
    public void shareImage(int scene, String imageUri, XDShareCallback xdShareCallback) {
        if (!checkInit(xdShareCallback)) {
            return;
        }
        handleShareImage(scene, imageUri, xdShareCallback);
    }

    protected abstract void handleShareImage(int scene, String imageUri, XDShareCallback xdShareCallback);

    /**
     * Accepts a string that may be a uri or a plain path. If FileUtils.getMatchedPath gives a
     * non-null path for the parsed uri, that path is used. Otherwise the original string is
     * treated as a file path. Returns null for null or empty input, or when the resulting file
     * does not exist. For example, a plain path to a missing file yields null.
     */
    protected String getImagePath(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }
        Uri uri = Uri.parse(uriStr);
        String path = FileUtils.getMatchedPath(context, uri);
        if (path != null) {
            uriStr = path;
        }
        File file = new File(uriStr);
        if (!file.exists()) {
            return null;
        }
        return uriStr;
    }

    /**
     * 分享文本
     *
     * @param scene            分享目标
     * @param text             文本
     * @param xdShareCallback - 调用方回调
     */
    public void shareText(int scene, String text, XDShareCallback xdShareCallback) {
        if (!checkInit(xdShareCallback)) {
            return;
        }
        handleShareText(scene, text, xdShareCallback);
    }

    protected abstract void handleShareText(int scene, String text, XDShareCallback xdShareCallback);

    /**
     * 分享网页
     *
     * @param scene            分享目标
     * @param webPageData      网页参数
     * @param xdShareCallback 调用方回调
     */
    public void shareWebPage(int scene, WebPageData webPageData, XDShareCallback xdShareCallback) {
        if (!checkInit(xdShareCallback)) {
            return;
        }
        handleShareWebPage(scene, webPageData, xdShareCallback);
    }

    protected abstract void handleShareWebPage(int scene, WebPageData webPageData, XDShareCallback xdShareCallback);

    /**
     * 分享图片，直接传递图片二进制
     *
     * @param scene            分享目标
     * @param imageData        图片二进制数据
     * @param xdShareCallback  调用方回调
     */
    public void shareImage(int scene, byte[] imageData, XDShareCallback xdShareCallback) {
        if (!checkInit(xdShareCallback)) {
            return;
        }
        handleShareImage(scene, imageData, xdShareCallback);
    }

    protected abstract void handleShareImage(int scene, byte[] imageData, XDShareCallback xdShareCallback);

    /**
     * Shared guard for every public entry. It reports failure code -2 through the callback when
     * one is given. It returns false so the caller stops before any subclass handler runs.
     */
    private boolean checkInit(XDShareCallback xdShareCallback) {
        if (!hasInit) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-2, "please call target init first");
            }
            return false;
        }
        return true;
    }

}
