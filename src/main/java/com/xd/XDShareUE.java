/*
 * Exposes a second sharing library, XDShare, to native code. Each share method posts its call onto
 * the main looper and reports the outcome through three static native callbacks that carry no
 * request identifier, so shares that overlap cannot be told apart on the native side. shareWebPage
 * first parses a JSON string into WebPageData.
 */
package com.xd;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.xd.share.cn.XDShare;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import org.json.JSONException;
import org.json.JSONObject;

public class XDShareUE {

  public static native void onSuccess();

  public static native void onFail(int errCode, String errMsg);

  public static native void onCancel();

  /**
   * A null or empty string yields null. title and url are required: when either is missing,
   * getString throws, the exception is caught, and null is returned. thumbUri, thumbData and
   * summary are copied only when present, and an empty thumbData string is skipped rather than
   * decoded. For example, {"title":"A","url":"u"} yields an object with only title and url set.
   */
  private static WebPageData convertWebPageConfig(String webPageConfig) {
    if (TextUtils.isEmpty(webPageConfig)) {
      return null;
    }
    try {
      WebPageData result = new WebPageData();
      JSONObject jsonObject = new JSONObject(webPageConfig);
      result.title = jsonObject.getString("title");
      result.url = jsonObject.getString("url");
      if (jsonObject.has("thumbUri")) {
        result.thumbUri = jsonObject.getString("thumbUri");
      }
      if (jsonObject.has("thumbData")) {
        String base64 = jsonObject.getString("thumbData");
        if (base64.length() > 0) {
          result.thumbData = Base64.decode(base64, Base64.DEFAULT);
        }
      }
      if (jsonObject.has("summary")) {
        result.summary = jsonObject.getString("summary");
      }
      return result;
    } catch (JSONException | IllegalArgumentException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A new callback object is built for each share, but every instance forwards to the same static
   * native methods.
   */
  private static XDShareCallback createShareCallback() {
    return new XDShareCallback() {
      @Override
      public void onSuccess() {
        XDShareUE.onSuccess();
      }

      @Override
      public void onFail(int errCode, String errMsg) {
        XDShareUE.onFail(errCode, errMsg);
      }

      @Override
      public void onCancel() {
        XDShareUE.onCancel();
      }
    };
  }

  public static boolean isTargetInstalled(int target) {
    return XDShare.isTargetInstalled(target);
  }

  public static void shareImage(final int target, final int scene, final String filePath) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                XDShare.shareImage(target, scene, filePath, createShareCallback());
              }
            });
  }

  public static void shareText(final int target, final int scene, final String text) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                XDShare.shareText(target, scene, text, createShareCallback());
              }
            });
  }

  public static void shareWebPage(final int target, final int scene, final String webPageJson) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                // The JSON is parsed inside the Runnable, so it happens on the main thread. A null
                // result from malformed or missing config is passed to XDShare.shareWebPage as it
                // is.
                XDShare.shareWebPage(
                    target, scene, convertWebPageConfig(webPageJson), createShareCallback());
              }
            });
  }

  /**
   * This overload differs from the file-path version only in taking the image as a byte array.
   * Java selects between the two by the type of the third argument.
   */
  public static void shareImage(final int target, final int scene, final byte[] rawData) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                XDShare.shareImage(target, scene, rawData, createShareCallback());
              }
            });
  }
}
