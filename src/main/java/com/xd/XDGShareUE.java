/*
 * Exposes the sharing library to native code. Each share_ entry point packs its arguments into one
 * platform's parameter object using that platform's builder. It then passes the object to the
 * private share helper, which posts the real share onto the main looper and sends the library's
 * cancel, failure and success callbacks back to native methods, each tagged with the caller's
 * callbackID. The class keeps no state of its own, so the native side can match a result to its
 * request only by the IDs it passes in. isAppInstalled is the one synchronous call: it runs on the
 * caller's thread and turns an integer platform code into a platform type before asking the
 * library.
 */
package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xd.sdk.sharing.XDGSharing;
import com.xd.sdk.sharing.base.ISharePlatformParam;
import com.xd.sdk.sharing.base.SharePlatformType;
import com.xd.sdk.sharing.callback.XDGShareCallback;
import com.xd.sdk.sharing.impl.douyin.DouYinShareParam;
import com.xd.sdk.sharing.impl.facebook.FacebookShareParam;
import com.xd.sdk.sharing.impl.ins.InstagramShareParam;
import com.xd.sdk.sharing.impl.line.LineShareParam;
import com.xd.sdk.sharing.impl.qq.QQShareParam;
import com.xd.sdk.sharing.impl.sina.WeiboShareParam;
import com.xd.sdk.sharing.impl.taptap.TapTapShareParam;
import com.xd.sdk.sharing.impl.tiktok.TikTokShareParam;
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam;
import com.xd.sdk.sharing.impl.wx.WeChatShareParam;
import com.xd.sdk.sharing.impl.xhs.XhsShareParam;
import com.xd.sdk.sharing.util.ShareInternalUtility;

import org.jetbrains.annotations.NotNull;

public class XDGShareUE {

  /**
   * The integer code is resolved through ShareInternalUtility. When that yields null, the method
   * returns false without asking XDGSharing, so a false result covers both an uninstalled app and
   * an unrecognised code.
   */
  public static boolean isAppInstalled(Activity activity, final int platformType) {
    SharePlatformType sharePlatformType = ShareInternalUtility.getSharePlatformByType(platformType);
    if (sharePlatformType != null) {
      return XDGSharing.isAppInstalled(activity, sharePlatformType);
    }
    return false;
  }

  /**
   * The share is posted, not run inline, so every share_ method returns before the share starts,
   * even when called from the main thread. Each call creates a fresh Handler bound to the main
   * looper. The outcome is reported only through the callback below, never through a return value.
   */
  private static void share(
      final Activity activity, final ISharePlatformParam param, final int callbackID) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                XDGSharing.share(
                    activity,
                    param,
                    new XDGShareCallback() {
                      @Override
                      public void onCancel() {
                        nativeOnCancel(callbackID);
                      }

                      @Override
                      public void onFailed(int errCode, @NotNull String errMsg) {
                        nativeOnFailed(errCode, errMsg, callbackID);
                      }

                      @Override
                      public void onSuccess() {
                        nativeOnSuccess(callbackID);
                      }
                    });
              }
            });
  }

  /**
   * These three methods have native implementations, so they must be linked before any share
   * callback fires. Otherwise the call fails with an UnsatisfiedLinkError on the thread that runs
   * the callback.
   */
  public static native void nativeOnCancel(int callbackID);

  public static native void nativeOnFailed(int errCode, @NotNull String errMsg, int callbackID);

  public static native void nativeOnSuccess(int callbackID);

  // region share

  public static void share_DouYin(
      Activity activity,
      int callbackID,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String videoUrl) {
    // Arguments, including nulls and empty arrays, reach the builder unchanged. Any check on which
    // combination of text, image URL, image bytes and video is valid is left to the builder and
    // the library.
    DouYinShareParam param =
        DouYinShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_Facebook(
      Activity activity,
      int callbackID,
      String imageUrl,
      byte[] imageData,
      String videoUrl,
      String linkUrl,
      String linkSummary) {
    FacebookShareParam param =
        FacebookShareParam.newBuilder()
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkSummary(linkSummary)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_Instagram(
      Activity activity,
      int callbackID,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String videoUrl) {
    InstagramShareParam param =
        InstagramShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_Line(
      Activity activity,
      int callbackID,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String linkUrl) {
    LineShareParam param =
        LineShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_QQ(
      Activity activity,
      int callbackID,
      int sceneType,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String videoUrl,
      String linkUrl,
      String linkTitle,
      String linkSummary,
      String linkThumbUri,
      byte[] linkThumbData) {
    // sceneType is passed through as a raw int with no range check here. Any mapping of it to a
    // target within QQ is left to the parameter class.
    QQShareParam param =
        QQShareParam.newBuilder()
            .setSceneType(sceneType)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_TapTap(
      Activity activity,
      int callbackID,
      String title,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String appId,
      String groupLabelId,
      String hashtagIds,
      String failUrl) {
    // hashtagIds reaches the builder as a single String, in whatever form the caller encoded it,
    // and is never split or checked in this class.
    TapTapShareParam param =
        TapTapShareParam.newBuilder()
            .setTitle(title)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setAppId(appId)
            .setGroupLabelId(groupLabelId)
            .setHashtagIds(hashtagIds)
            .setFailUrl(failUrl)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_TikTok(
      Activity activity,
      int callbackID,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String videoUrl) {
    TikTokShareParam param =
        TikTokShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_Twitter(
      Activity activity,
      int callbackID,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String linkUrl) {
    TwitterShareParam param =
        TwitterShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_WeChat(
      Activity activity,
      int callbackID,
      int sceneType,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String linkUrl,
      String linkTitle,
      String linkSummary,
      String linkThumbUri,
      byte[] linkThumbData) {
    // As with QQ, the WeChat scene is passed through as an unchecked int. The link fields and the
    // thumbnail URI or bytes are forwarded unchanged for the library to combine.
    WeChatShareParam param =
        WeChatShareParam.newBuilder()
            .setSceneType(sceneType)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_Weibo(
      Activity activity,
      int callbackID,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String videoUrl,
      String superGroupName,
      String superGroupSection,
      String superGroupExtras) {
    // The three super-group strings are forwarded as given, and none of them is required by this
    // method.
    WeiboShareParam param =
        WeiboShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setSuperGroupName(superGroupName)
            .setSuperGroupSection(superGroupSection)
            .setSuperGroupExtras(superGroupExtras)
            .build();
    share(activity, param, callbackID);
  }

  public static void share_XHS(
      Activity activity,
      int callbackID,
      String title,
      String contentText,
      String imageUrl,
      byte[] imageData,
      String videoUrl) {
    // Like TapTap, this platform takes a separate title alongside the content text, and both are
    // forwarded without checks.
    XhsShareParam param =
        XhsShareParam.newBuilder()
            .setTitle(title)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build();
    share(activity, param, callbackID);
  }
  // endregion
}
