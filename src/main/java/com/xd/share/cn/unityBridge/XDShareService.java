package com.xd.share.cn.unityBridge;

import com.xd.sdk.enginebridge.IBridgeCallback;
import com.xd.sdk.enginebridge.IBridgeService;
import com.xd.sdk.enginebridge.annotation.BridgeMethod;
import com.xd.sdk.enginebridge.annotation.BridgeParam;
import com.xd.sdk.enginebridge.annotation.BridgeService;

/**
 * The CN share service the Unity game calls through the engine bridge. channel is the XDShare
 * target (0 WeChat, 1 QQ, 2 Weibo); each argument is read from the command's args under its name.
 */
@BridgeService("XDShare")
public interface XDShareService extends IBridgeService {

    @BridgeMethod("isTargetInstalled")
    void isTargetInstalled(@BridgeParam("channel") int channel, IBridgeCallback callback);

    @BridgeMethod("shareImageDataWithTarget")
    void shareImageDataWithTarget(@BridgeParam("channel") int channel, @BridgeParam("scene") int scene, @BridgeParam("imageData") String base64Str, IBridgeCallback callback);

    @BridgeMethod("shareImageWithTarget")
    void shareImageWithTarget(@BridgeParam("channel") int channel, @BridgeParam("scene") int scene, @BridgeParam("imagePath") String imagePath, IBridgeCallback callback);

    @BridgeMethod("shareTextWithTarget")
    void shareTextWithTarget(@BridgeParam("channel") int channel, @BridgeParam("scene") int scene, @BridgeParam("text") String text, IBridgeCallback callback);

    @BridgeMethod("shareWebPageWithTarget")
    void shareWebPageWithTarget(@BridgeParam("channel") int channel, @BridgeParam("scene") int scene, @BridgeParam("webPageData") String webPageDataStr, IBridgeCallback callback);
}
