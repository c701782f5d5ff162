/*
 * Shares images, text and web pages to WeChat through the OpenSDK IWXAPI registered in init. Each
 * handler checks that the client is installed and, for timeline scene 1, that it is supported. It
 * then builds a WXMediaMessage, wraps it in a SendMessageToWX.Req keyed by a millisecond
 * timestamp, and sends it. The caller's callback is stored in callbackMap under that transaction.
 * handleCallback later looks it up, reports success, cancel or failure, and removes the entry.
 * Several shares can be pending at once, each matched by its own transaction.
 */
package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.sdk.common.entities.WeChatConfig;
import com.xd.sdk.common.utils.BitmapUtil;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeChatShareImpl extends AbsShareData {

    private final int MAX_THUMB_SIZE = 150;
    private IWXAPI wxapi;
    /**
     * Maps request transaction strings to caller callbacks until handleCallback consumes them.
     * Requests sent without a callback get no entry.
     */
    private Map<String, XDShareCallback> callbackMap = new HashMap<>();

    @Override
    protected boolean isTargetInstalled() {
        // Needs wxapi from init. The base class calls this only after its init check passes.
        return wxapi.isWXAppInstalled();
    }

    /**
     * 判断当前使用的android版本是否不低于 N
     *
     * @return -
     */
    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 判断微信版本是否支持Android N 以上使用 content uri
     *
     * @return true则支持，否则不支持
     */
    public boolean checkVersionValid() {
        // Compares the client's reported API level with a fixed threshold. getFileUri uses a
        // content uri only when the level is at or above it.
        return wxapi.getWXAppSupportAPI() >= 0x27000D00;
    }

    /**
     * Returns a string WeChat can read for an existing file. On Android N and later, with a client
     * passing checkVersionValid, it returns a uri from the app's fileprovider authority with read
     * permission granted to the com.tencent.mm package. Otherwise it returns the absolute path. A
     * null or missing file gives null.
     */
    public String getFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        if (file.exists()) {
            if (checkVersionValid() && checkAndroidNotBelowN()) {
                Uri uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", file);
                // The grant lets the WeChat package open the content uri, which belongs to this
                // app's provider.
                context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return uri.toString();
            } else {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    @Override
    public void init(Activity context, Object config) {
        // Later calls keep the first context and app id.
        if (hasInit) {
            return;
        }
        this.context = context;
        // config must be a WeChatConfig; any other type throws ClassCastException.
        WeChatConfig weChatConfig = (WeChatConfig) config;
        String appId = weChatConfig.appId;
        wxapi = WXAPIFactory.createWXAPI(context, appId, false);
        wxapi.registerApp(appId);
        hasInit = true;
    }

    /**
     * Handlers call this before any other check. When WeChat is missing, it also reports -3 to the
     * callback.
     */
    public boolean isAppInstalled(XDShareCallback xdShareCallback) {
        if (wxapi.isWXAppInstalled()) {
            return true;
        }
        if (xdShareCallback != null) {
            xdShareCallback.onFail(-3, "WeChat not installed");
        }
        return false;
    }

    private boolean checkSupport(int scene, XDShareCallback xdShareCallback) {
        // Only timeline scene 1 is gated, by the client's reported API level against a fixed
        // value. Scene 0 always passes.
        if (scene == 1 && wxapi.getWXAppSupportAPI() < 0x21020001) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-4, "current wechat version not support share to timeline");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //wechat不需要实现
    }

    /**
     * Receives results delivered from outside this class. errCode 0 reports success, -2 reports
     * cancel, and anything else fails with -4 and errStr. An empty transaction is ignored.
     * Otherwise the entry is removed even when no callback was stored.
     */
    public void handleCallback(String transaction, int errCode, String errStr) {
        if (TextUtils.isEmpty(transaction)) {
            return;
        }
        XDShareCallback xdShareCallback = callbackMap.get(transaction);
        if (xdShareCallback != null) {
            if (errCode == 0) {
                xdShareCallback.onSuccess();
            } else if (errCode == -2) {
                xdShareCallback.onCancel();
            } else {
                xdShareCallback.onFail(-4, errStr);
            }
        }
        callbackMap.remove(transaction);
    }

    @Override
    protected void handleShareImage(int scene, String imageUri, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) return;
        if (!checkSupport(scene, xdShareCallback)) return;

        String path = getImagePath(imageUri);
        if (path == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageUri");
            }
            return;
        }

        // Converts the checked path into the form WeChat reads: a content uri or an absolute path.
        String imagePath = getFileUri(context, new File(path));
        if (imagePath == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageUri");
            }
            return;
        }
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        try {
            // A thumbnail failure is only logged, and the image is sent without a thumbnail.
            byte[] thumbData = BitmapUtil.bmpToByteArray(path, true);
            msg.thumbData = thumbData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp transaction is the key that handleCallback uses to find this callback
        // again.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 leaves the request's default scene. Only 1 selects the timeline.
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (xdShareCallback != null) {
            callbackMap.put(req.transaction, xdShareCallback);
        }
        wxapi.sendReq(req);
    }

    @Override
    protected void handleShareText(int scene, String desc, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) return;
        if (!checkSupport(scene, xdShareCallback)) return;
        WXTextObject textObject = new WXTextObject();
        textObject.text = desc;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The description repeats the shared text.
        msg.description = desc;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (xdShareCallback != null) {
            callbackMap.put(req.transaction, xdShareCallback);
        }
        wxapi.sendReq(req);
    }

    @Override
    protected void handleShareWebPage(int scene, WebPageData webPageData, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) return;
        if (!checkSupport(scene, xdShareCallback)) return;
        // 初始化 WXWebpageObject
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = webPageData.title;
        // With no url, the message has no media object, only a title and description.
        if (!TextUtils.isEmpty(webPageData.url)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webPageData.url;
            msg.mediaObject = webpage;
        }
        msg.description = webPageData.summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        //构建缩略图
        if (webPageData.thumbData != null && webPageData.thumbData.length > 0) {
            // A byte thumbnail wins over thumbUri. The bitmap is recycled right after
            // setThumbImage has used it.
            Bitmap thumbBitmap = BitmapUtil.getThumbBitmap(webPageData.thumbData);
            if (thumbBitmap != null) {
                msg.setThumbImage(thumbBitmap);
                if (!thumbBitmap.isRecycled()) {
                    thumbBitmap.recycle();
                }
            }
        } else {
            // thumbUri goes through the same resolution as image paths. A missing file leaves the
            // message without a thumbnail, and decode errors are only logged.
            String thumbUri = getImagePath(webPageData.thumbUri);
            if (!TextUtils.isEmpty(thumbUri)) {
                try {
                    Bitmap thumbBitmap = BitmapUtil.getThumbBitmap(thumbUri);
                    if (thumbBitmap != null) {
                        msg.setThumbImage(thumbBitmap);
                        if (!thumbBitmap.isRecycled()) {
                            thumbBitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The message is attached after the thumbnail step, so whichever thumbnail was set is
        // included.
        req.message = msg;
        if (xdShareCallback != null) {
            callbackMap.put(req.transaction, xdShareCallback);
        }
        wxapi.sendReq(req);
    }

    @Override
    protected void handleShareImage(int scene, byte[] imageData, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) return;
        if (!checkSupport(scene, xdShareCallback)) return;
        // Empty or null bytes fail with -1 before any decoding.
        if (imageData == null || imageData.length == 0) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageData");
            }
            return;
        }
        // Decodes the bytes through compressBitmap with 1000 as its argument. A null result fails
        // with -1 in the else branch.
        Bitmap bitmap = BitmapUtil.compressBitmap(imageData, 1000);
        if (bitmap != null) {
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            try {
                // The thumbnail is made from the decoded bitmap before that bitmap is recycled
                // below. A failure here only loses the thumbnail.
                Bitmap thumbBmp = BitmapUtil.getThumbBitmap(bitmap);
                if (thumbBmp != null) {
                    byte[] thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
                    msg.thumbData = thumbData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recycling happens only after the WXImageObject and thumbnail have been built from
            // this bitmap.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (scene == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            if (xdShareCallback != null) {
                callbackMap.put(req.transaction, xdShareCallback);
            }
            wxapi.sendReq(req);
        } else {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageData");
            }
        }
    }

    /**
     * The enum holder creates the single instance on first use of getInstance, and JVM class
     * initialization makes that creation thread safe.
     */
    enum Single {
        INSTANCE;
        WeChatShareImpl weChatShare = new WeChatShareImpl();
    }

    private WeChatShareImpl() {
    }

    public static WeChatShareImpl getInstance() {
        return Single.INSTANCE.weChatShare;
    }
}
