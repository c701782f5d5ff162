/*
 * Shares text, images and web pages to Weibo through one process-wide instance. Each handleShare
 * method checks the install state and the five-second throttle, builds a media object, stores the
 * caller's callback and starts XDShareBridgeActivity with that object. doRealShare then passes the
 * bridge activity and media object to wbApi.shareMessage and records the share time. onActivityResult feeds
 * the result to wbApi with this object as listener, and onCancel, onComplete or onError notify and
 * drop the stored callback. init must run first, because every path uses wbApi and context.
 */
package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.xd.sdk.common.entities.WeiBoConfig;
import com.xd.sdk.common.utils.BitmapUtil;
import com.xd.sdk.core.log.XDLogger;
import com.xd.share.cn.bridge.XDShareBridgeActivity;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

public class WeiboShareImpl extends AbsShareData implements WbShareCallback {

    /**
     * Set only by init; doRealShare fails with -2 while it is still null.
     */
    private IWBAPI wbApi;
    /**
     * Callback of the latest accepted request; a new accepted request overwrites it, and each
     * result handler clears it after one notification.
     */
    private XDShareCallback xdShareCallback;

    private final long SHARE_FREQUENCE = 5000;
    /**
     * Time of the last share handed to wbApi, set only in doRealShare; starting at 0 lets the
     * first share pass the throttle.
     */
    private long lastShareTimeStamp=0;

    /**
     * Fails the callback with -3 when wbApi.isWBAppInstalled() is false and returns that same result so the
     * caller stops.
     */
    private boolean checkInstall(XDShareCallback xdShareCallback) {
        final boolean isInstalled = wbApi.isWBAppInstalled();
        if (!isInstalled) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-3, "weibo not installed");
            }
        }
        return isInstalled;
    }

    /**
     * Rejects with -4 when too little time has passed: last share at 10000 and now 13000 gives
     * 3000 < 5000, so it is rejected; at 15000 the gap equals 5000 and passes. Rejected attempts
     * never move the timestamp.
     */
    private boolean checkShareTime(XDShareCallback xdShareCallback) {
        if ((System.currentTimeMillis() - lastShareTimeStamp)<SHARE_FREQUENCE){
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-4, "分享过于频繁，两次间隔最少 5 秒");
            }
            return false;
        }
        return true;
    }

    /**
     * The JVM creates INSTANCE once, when Single is first initialized by getInstance, so
     * construction is lazy and not repeated across threads.
     */
    enum Single {
        INSTANCE;
        WeiboShareImpl weiboShare;

        Single() {
            weiboShare = new WeiboShareImpl();
        }
    }

    public static WeiboShareImpl getInstance() {
        return Single.INSTANCE.weiboShare;
    }

    private WeiboShareImpl() {
    }

    /**
     * Starts the bridge activity from the context set in init, with the media object as "params"
     * and 2 as "target".
     */
    private void sendToBridge(WeiboMultiMessage mediaObject) {
        Intent intent = new Intent(context, XDShareBridgeActivity.class);
        intent.putExtra("params", mediaObject);
        intent.putExtra("target", 2);
        context.startActivity(intent);
    }

    /**
     * If init never set wbApi, finishes a still-live bridge activity and reports -2. Otherwise it
     * keeps the activity in bridgeActivity, calls wbApi.shareMessage, and stamps lastShareTimeStamp so the
     * throttle counts from here.
     */
    public void doRealShare(Activity bridgeActivity, WeiboMultiMessage mediaObject) {
        if (wbApi == null) {
            if (bridgeActivity != null && !bridgeActivity.isDestroyed() && !bridgeActivity.isFinishing()) {
                bridgeActivity.finish();
            }
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-2, "");
            }
            return;
        }
        this.bridgeActivity = bridgeActivity;
        wbApi.shareMessage(bridgeActivity, mediaObject, true);

        lastShareTimeStamp=System.currentTimeMillis();
    }


    @Override
    protected void handleShareText(int scene, String text, XDShareCallback callback) {
        if (!checkInstall(callback)) {
            return;
        }
        if (!checkShareTime(callback)){
            return;
        }
        // 1. 初始化微博的分享消息
        TextObject textObject = new TextObject();
        textObject.text = text;
        // Text goes in the media object's textObject and images in its imageObject; the web page share
        // fills both.
        WeiboMultiMessage mediaObject = new WeiboMultiMessage();
        mediaObject.textObject = textObject;

        // Stored only after all checks pass, so a rejected request leaves the previous pending
        // callback in place.
        this.xdShareCallback = callback;
        sendToBridge(mediaObject);
    }

    @Override
    protected void handleShareImage(int scene, String uri, XDShareCallback callback) {
        if (!checkInstall(callback)) {
            return;
        }
        if (!checkShareTime(callback)){
            return;
        }
        // A null path reports -1 without touching the throttle or the stored callback.
        String imagePath = getImagePath(uri);
        if (imagePath != null) {
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapUtil.compressBitmap(imagePath, 500);
            imageObject.setImageData(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            WeiboMultiMessage mediaObject = new WeiboMultiMessage();
            mediaObject.imageObject = imageObject;
            this.xdShareCallback = callback;
            sendToBridge(mediaObject);
        } else {
            if (callback != null) {
                callback.onFail(-1, "invalid imageUri");
            }
        }
    }

    @Override
    protected void handleShareImage(int scene, byte[] imageData, XDShareCallback callback) {
        if (!checkInstall(callback)) {
            return;
        }
        if (!checkShareTime(callback)){
            return;
        }
        // Null or zero-length bytes report -1 instead of building an empty image.
        if (imageData != null && imageData.length != 0) {
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapUtil.compressBitmap(imageData, 500);
            imageObject.setImageData(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            WeiboMultiMessage mediaObject = new WeiboMultiMessage();
            mediaObject.imageObject = imageObject;
            this.xdShareCallback = callback;
            sendToBridge(mediaObject);
        } else {
            if (callback != null) {
                callback.onFail(-1, "invalid image bytes");
            }
        }
    }

    @Override
    protected void handleShareWebPage(int scene, WebPageData data, XDShareCallback callback) {
        if (!checkInstall(callback)) {
            return;
        }
        if (!checkShareTime(callback)){
            return;
        }
        // 1. 初始化微博的分享消息：标题、摘要和链接合成一段文本
        StringBuilder stringBuilder = new StringBuilder(data.title);
        if (!TextUtils.isEmpty(data.summary)) {
            stringBuilder.append("\n").append(data.summary);
        }
        stringBuilder.append("\n").append(data.url);
        TextObject textObject = new TextObject();
        textObject.text = stringBuilder.toString();
        WeiboMultiMessage mediaObject = new WeiboMultiMessage();
        mediaObject.textObject = textObject;

        // 2. 添加可选消息
        if (data.thumbData != null && data.thumbData.length > 0) {
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapUtil.compressBitmap(data.thumbData, 300);
            imageObject.setImageData(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            mediaObject.imageObject = imageObject;
        } else if (data.thumbUri != null) {
            String imagePath = getImagePath(data.thumbUri);
            if (imagePath != null) {
                ImageObject imageObject = new ImageObject();
                Bitmap bitmap = BitmapUtil.compressBitmap(imagePath, 300);
                imageObject.setImageData(bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                mediaObject.imageObject = imageObject;
            }
        }
        this.xdShareCallback = callback;
        sendToBridge(mediaObject);
    }

    @Override
    public void init(Activity activity, Object obj) {
        // hasInit turns true only in onInitSuccess, so calls made before that callback, or after a
        // failure, run the setup again.
        if (hasInit) {
            return;
        }
        context = activity;
        // obj must be a WeiBoConfig; any other type throws ClassCastException here.
        WeiBoConfig weiBoConfig = (WeiBoConfig) obj;
        AuthInfo authInfo = new AuthInfo(activity, weiBoConfig.appId, "", "");
        // 1. 创建微博分享接口对象
        wbApi = WBAPIFactory.createWBAPI(activity);
        // 2. 用 appId 注册到微博 SDK
        wbApi.registerApp(activity, authInfo, new SdkListener() {
            @Override
            public void onInitFailure(Exception e) {
                // 微博初始化失败
                XDLogger.i("XDShare weiboShare init weibo fail error: " + e.getMessage());
                hasInit = false;
            }

            @Override
            public void onInitSuccess() {
                hasInit = true;
            }
        });
    }

    @Override
    protected boolean isTargetInstalled() {
        return wbApi.isWBAppInstalled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes this object as the listener, so the outcome arrives in onCancel, onComplete or
        // onError below.
        wbApi.doResultIntent(data, this);
    }

    @Override
    public void onCancel() {
        // Each handler clears the bridge first, then notifies and nulls the callback, so one share
        // reports at most once.
        clearBridge();
        if (xdShareCallback != null) {
            xdShareCallback.onCancel();
        }
        xdShareCallback = null;
    }

    @Override
    public void onComplete() {
        clearBridge();
        if (xdShareCallback != null) {
            xdShareCallback.onSuccess();
        }
        xdShareCallback = null;
    }

    @Override
    public void onError(UiError error) {
        clearBridge();
        if (xdShareCallback != null) {
            // Reports code -4 with the error message.
            xdShareCallback.onFail(-4, error.errorMessage);
        }
        xdShareCallback = null;
    }
}
