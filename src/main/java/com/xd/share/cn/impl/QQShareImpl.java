/*
 * Shares images, text and web pages to QQ through an SDK object created in init. Each handler
 * refreshes the installed flag, builds a Bundle of request fields and stores the caller's callback
 * in a single field. It then starts XDShareBridgeActivity with the bundle, scene and type.
 * doRealShare, given that activity, records it as bridgeActivity and passes the bundle to the SDK
 * with this object as listener. onComplete, onError and onCancel delete any cached image, finish
 * the bridge and report once before clearing the callback. Only one share can be pending, because
 * a new share overwrites the stored callback.
 */
package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.entities.QQConfig;
import com.xd.sdk.common.utils.BitmapUtil;
import com.xd.sdk.core.log.XDLogger;
import com.xd.share.cn.bridge.XDShareBridgeActivity;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import java.io.File;
import java.util.ArrayList;

/**
 * A singleton obtained through getInstance. Its overridden onComplete, onError, onCancel and
 * onWarning methods receive the results of a share.
 */
public class QQShareImpl extends AbsShareData implements IUiListener {

    private String clientId;
    /**
     * Refreshed by resetInstallCache before every share, so a client installed or removed after
     * init is noticed.
     */
    private boolean isAppInstall = false;
    private Tencent tencent;

    /**
     * Callback of the share in flight. A later share replaces it, and the result methods clear it
     * after reporting once.
     */
    private XDShareCallback xdShareCallback;

    /**
     * Path of an image written to cache from byte data. clearCache deletes that file when the
     * share finishes.
     */
    private String currentCacheImagePath = null;


    /**
     * Returns false and reports -3 when the last refresh found no client.
     */
    private boolean checkInstall(XDShareCallback xdShareCallback) {
        if (!isAppInstall) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-3, "qq client not installed");
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean isTargetInstalled() {
        return isAppInstall;
    }

    /**
     * Runs on every result. It deletes the cached file if one was written, then finishes the
     * bridge activity. The return value of delete is ignored.
     */
    private void clearCache() {
        try {
            if (currentCacheImagePath != null) {
                new File(currentCacheImagePath).delete();
                currentCacheImagePath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearBridge();
    }

    @Override
    protected void handleShareImage(int scene, String imageUri, XDShareCallback xdShareCallback) {
        resetInstallCache();
        if (!checkInstall(xdShareCallback)) return;

        String filePath = getImagePath(imageUri);
        if (filePath == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageUri");
            }
            return;
        }
        Bundle bundle = new Bundle();
        // Scene 0 sends a single local image with req_type 5. Any other scene sends a one-item
        // imageUrl list with req_type 3.
        if (scene == 0) {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", filePath);
        } else {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(filePath);
            bundle.putInt("req_type", 3);
            bundle.putStringArrayList("imageUrl", imageUrls);
        }
        // Stored only after the path is validated, so an invalid uri does not replace the callback
        // of another pending share.
        this.xdShareCallback = xdShareCallback;
        sendToBridge(bundle, scene, 1);
    }

    @Override
    protected void handleShareText(int scene, String desc, XDShareCallback xdShareCallback) {
        resetInstallCache();
        if (!checkInstall(xdShareCallback)) return;
        Bundle bundle = new Bundle();
        // Scene 0 has no text-only form here, so it fails with -4 and nothing is sent.
        if (scene == 0) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-4, "unSupport behavior");
            }
        } else {
            bundle.putInt("req_type", 3);
            bundle.putString("summary", desc);
            this.xdShareCallback = xdShareCallback;
            sendToBridge(bundle, scene, 2);
        }
    }

    @Override
    protected void handleShareWebPage(int scene, WebPageData webPageData, XDShareCallback xdShareCallback) {
        resetInstallCache();
        if (!checkInstall(xdShareCallback)) return;
        final Bundle params = new Bundle();
        // Replaces thumbUri with the resolved path, or with null when it does not point to an
        // existing file. This changes the caller's object.
        webPageData.thumbUri = getImagePath(webPageData.thumbUri);
        if (scene == 0) {
            params.putInt("req_type", 1);
            params.putString("title", webPageData.title);
            params.putString("summary", webPageData.summary);
            params.putString("targetUrl", webPageData.url);
            // Byte thumbnails take priority. They are written to cache first and the send happens
            // inside the callback, hence the early return. If the write yields no path, the page
            // is still shared without an image.
            if (webPageData.thumbData != null && webPageData.thumbData.length > 0) {
                BitmapUtil.saveImageDataInCache(context, webPageData.thumbData, new Callback<String>() {
                    @Override
                    public void onCallback(String data, XDGError error) {
                        if (!TextUtils.isEmpty(data)) {
                            currentCacheImagePath = data;
                            params.putString("imageUrl", data);
                        }
                        QQShareImpl.this.xdShareCallback = xdShareCallback;
                        sendToBridge(params, scene, 3);
                    }
                });
                return;
            } else if (webPageData.thumbUri != null) {
                params.putString("imageUrl", webPageData.thumbUri);
            }
        } else {
            // Uses the same fields as scene 0, but the image is passed as a list, matching the
            // list form used for images in other scenes.
            params.putInt("req_type", 1);
            params.putString("title", webPageData.title);
            params.putString("summary", webPageData.summary);
            params.putString("targetUrl", webPageData.url);
            if (webPageData.thumbData != null && webPageData.thumbData.length > 0) {
                BitmapUtil.saveImageDataInCache(context, webPageData.thumbData, new Callback<String>() {
                    @Override
                    public void onCallback(String data, XDGError error) {
                        if (!TextUtils.isEmpty(data)) {
                            currentCacheImagePath = data;
                            ArrayList<String> imageUrls = new ArrayList<>();
                            imageUrls.add(data);
                            params.putStringArrayList("imageUrl", imageUrls);
                        }
                        QQShareImpl.this.xdShareCallback = xdShareCallback;
                        sendToBridge(params, scene, 3);
                    }
                });
                return;
            } else if (webPageData.thumbUri != null) {
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(webPageData.thumbUri);
                params.putStringArrayList("imageUrl", imageUrls);
            }
        }
        // Reached only when no byte thumbnail was given. It sends with whatever thumbUri resolved
        // to, possibly nothing.
        this.xdShareCallback = xdShareCallback;
        sendToBridge(params, scene, 3);
    }

    @Override
    protected void handleShareImage(int scene, byte[] imageData, XDShareCallback xdShareCallback) {
        //需要先保存在缓存中再调用picture share方法分享
        BitmapUtil.saveImageDataInCache(context, imageData, new Callback<String>() {
            @Override
            public void onCallback(String data, XDGError error) {
                // An empty path means the cache write failed. The error message is appended when
                // one is supplied.
                if (TextUtils.isEmpty(data)) {
                    if (xdShareCallback != null) {
                        xdShareCallback.onFail(-1, " imageData parse fail : " + ((error == null) ? "" : error.getMessage()));
                    }
                    return;
                }
                // A written file that cannot be shared is deleted at once; otherwise its path is
                // recorded before delegating so clearCache can delete it. The string handler
                // reports any failure, after the bytes are written.
                resetInstallCache();
                if (!isAppInstall || getImagePath(data) == null) {
                    new File(data).delete();
                } else {
                    currentCacheImagePath = data;
                }
                handleShareImage(scene, data, xdShareCallback);
            }
        });
    }

    //清除安装状态缓存后重新检查是否安装
    private void resetInstallCache() {
        Tencent.resetQQAppInfoCache();
        // The result overwrites the flag that checkInstall and isTargetInstalled read.
        isAppInstall = tencent.isQQInstalled(context);
    }

    /**
     * Packs the request into an intent for XDShareBridgeActivity. target is always 1 here. type is
     * 1, 2 or 3 for image, text or web page, as the handlers pass it.
     */
    private void sendToBridge(Bundle bundle, int scene, int type) {
        Intent intent = new Intent(context, XDShareBridgeActivity.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("scene", scene);
        intent.putExtra("target", 1);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public void doRealShare(Activity activity, int scene, Bundle bundle, int type) {
        // Without an SDK object from init, the bridge activity is finished and the pending
        // callback gets -2 with an empty message.
        if (tencent == null) {
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-2, "");
            }
            return;
        }
        // Kept so clearCache can finish it when the SDK reports a result.
        bridgeActivity = activity;
        // Scene 0 goes through shareToQQ for every type. Other scenes use publishToQzone for image and text, and shareToQzone
        // for web pages.
        if (scene == 0) {
            tencent.shareToQQ(activity, bundle, this);
        } else {
            if (type == 1 || type == 2) {
                tencent.publishToQzone(activity, bundle, this);
            } else {
                tencent.shareToQzone(activity, bundle, this);
            }
        }
    }

    @Override
    public void init(Activity context, Object config) {
        // Repeated calls are ignored, so the first context and config stay in effect.
        if (hasInit) {
            return;
        }
        this.context = context;
        // config must be a QQConfig; any other type throws ClassCastException.
        QQConfig qqConfig = (QQConfig) config;
        clientId = qqConfig.appId;
        Tencent.setIsPermissionGranted(true);
        // On Android N and later, the SDK object is created with the app's fileprovider authority.
        // Earlier versions use the two-argument factory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tencent = Tencent.createInstance(clientId, context.getApplicationContext(),
                    context.getPackageName() + ".fileprovider");
        } else {
            tencent = Tencent.createInstance(clientId, context.getApplicationContext());
        }
        isAppInstall = tencent.isQQInstalled(context);
        // Set last, so share calls stay rejected if anything above throws.
        hasInit = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        clearCache();
        if (xdShareCallback != null) {
            xdShareCallback.onSuccess();
        }
        // Cleared after reporting, so a repeated result finds no callback and reports nothing.
        xdShareCallback = null;
        XDLogger.d("XDShare share success");
    }

    @Override
    public void onError(UiError error) {
        clearCache();
        if (xdShareCallback != null) {
            // SDK errors are reported as -4 with the error message.
            xdShareCallback.onFail(-4, error.errorMessage);
        }
        xdShareCallback = null;
        XDLogger.d("XDShare share error msg = " + error.errorMessage + " detail = " + error.errorDetail);
    }

    @Override
    public void onCancel() {
        clearCache();
        if (xdShareCallback != null) {
            xdShareCallback.onCancel();
        }
        xdShareCallback = null;
        XDLogger.i("XDShare share cancel");
    }

    @Override
    public void onWarning(int i) {
        // Warnings are only logged, and the stored callback stays pending.
        XDLogger.i("XDShare share warning code = " + i);
    }


    /**
     * The enum holder creates the single instance on first use, and JVM class initialization makes
     * that creation thread safe.
     */
    enum Single {
        INSTANCE;
        QQShareImpl qqShare = new QQShareImpl();
    }
    private QQShareImpl() {
    }

    public static QQShareImpl getInstance() {
        return Single.INSTANCE.qqShare;
    }
}
