/*
 * Adapts bridge calls to XDShare by turning string arguments into typed data and replying with
 * JSON strings through the BridgeCallback. Base64 strings become byte arrays, and a JSON string
 * becomes WebPageData. createSharCallback maps the three XDShareCallback outcomes onto JSON
 * replies.
 */
package com.xd.share.cn.unityBridge;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.enginebridge.IBridgeCallback;
import com.xd.share.cn.XDShare;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XDShareServiceImpl implements XDShareService {

    /**
     * Returns null for null or empty input, and for JSON lacking title or url, because getString
     * throws on missing keys. thumbUri, summary and thumbData are optional, and an empty thumbData
     * string leaves thumbData null. A null result is still passed on to XDShare.shareWebPage.
     */
    private WebPageData convertWebPageConfig(String webPageDataStr) {
        if (TextUtils.isEmpty(webPageDataStr)) {
            return null;
        }
        try {
            WebPageData webPageData = new WebPageData();
            JSONObject json = new JSONObject(webPageDataStr);
            webPageData.title = json.getString("title");
            webPageData.url = json.getString("url");
            if (json.has("thumbUri")) {
                webPageData.thumbUri = json.getString("thumbUri");
            }
            if (json.has("summary")) {
                webPageData.summary = json.getString("summary");
            }
            if (json.has("thumbData")) {
                String base64Str = json.getString("thumbData");
                if(base64Str.length() > 0){
                    webPageData.thumbData = Base64.decode(base64Str, Base64.DEFAULT);
                }
            }
            return webPageData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Reply shapes: cancel gives {"success":false} and success gives {"success":true}. A missing
     * app gives {"error":{"code":-3,"errorMsg":"error :weibo not installed"}}.
     */
    private XDShareCallback createSharCallback(IBridgeCallback callback) {
        return new XDShareCallback() {
            @Override
            public void onCancel() {
                callback.onResult(new Gson().toJson(Collections.singletonMap("success", false)));
            }

            @Override
            public void onFail(int reason, String errorMsg) {
                Map<Object, Object> map = new HashMap<>(2);
                map.put("code", (reason));
                map.put("errorMsg", ("error :" + errorMsg));
                callback.onResult(new Gson().toJson(Collections.singletonMap("error", map)));
            }

            @Override
            public void onSuccess() {
                callback.onResult(new Gson().toJson(Collections.singletonMap("success", true)));
            }
        };
    }


    @Override
    public void isTargetInstalled(int channel, IBridgeCallback callback) {
        // Replies {"success":true} or {"success":false} depending on the channel's install state.
        callback.onResult(new Gson().toJson(Collections.singletonMap("success", XDShare.isTargetInstalled(channel))));
    }

    @Override
    public void shareImageDataWithTarget(int channel, int scene, String base64Str, IBridgeCallback callback) {
        // Null or empty input leaves imageData null, and null is passed on unchanged; malformed
        // Base64 makes Base64.decode throw IllegalArgumentException.
        byte[] imageData =null;
        if(base64Str != null &&base64Str.length()>0){
            XDLogger.d("shareImageDataWithTarget valid image data");
            imageData = Base64.decode(base64Str, Base64.DEFAULT);
        }

        XDShare.shareImage(channel, scene, imageData, createSharCallback(callback));
    }

    @Override
    public void shareImageWithTarget(int channel, int scene, String imagePath, IBridgeCallback callback) {
        XDShare.shareImage(channel, scene, imagePath, createSharCallback(callback));
    }

    @Override
    public void shareTextWithTarget(int channel, int scene, String text, IBridgeCallback callback) {
        XDShare.shareText(channel, scene, text, createSharCallback(callback));
    }

    @Override
    public void shareWebPageWithTarget(int channel, int scene, String webPageDataStr, IBridgeCallback callback) {
        XDShare.shareWebPage(channel, scene, convertWebPageConfig(webPageDataStr), createSharCallback(callback));
    }
}
