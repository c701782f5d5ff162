/*
 * Gathers general SDK entry points for native game code: initialization, language and environment
 * settings, event and role tracking, web pages and request signing helpers. Init and web page
 * calls are posted to the main looper, and their results return through the native
 * onInitSDKCompleted and onOpenWebPageCompleted with the caller's callback ID. onCreate and
 * onResume share the static width and height, so a landscape resolution captured at creation can
 * later be forced onto a view.
 */
package com.xd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.base.Lang;
import com.xd.sdk.common.callback.WebActionCallback;
import com.xd.sdk.common.callback.XDGInitCallback;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.data.model.PackageType;
import com.xd.sdk.common.entities.RoleInfo;
import com.xd.sdk.common.net.CommonParameterManager;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XDGCommonUE {
  public static Activity tmpActivity;
  /**
   * -1 means no landscape size recorded yet; onResume resizes only once both values are positive.
   */
  private static int width = -1;
  private static int height = -1;

  public static void onStop(Activity activity) {}

  public static void onCreate(Activity activity) {
    DisplayMetrics dm = new DisplayMetrics();
    Display display = activity.getWindowManager().getDefaultDisplay();
    // getRealMetrics includes system bar areas, giving the full physical display size rather than
    // the app window size.
    display.getRealMetrics(dm);
    int orientation = activity.getResources().getConfiguration().orientation;
    // In portrait the fields are left untouched, so an earlier landscape capture, or -1, stays in
    // place.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // 在横屏状态下记录分辨率
      width = dm.widthPixels;
      height = dm.heightPixels;
    }
  }

  public static void onResume(View view, Activity activity) {
    // width >= height keeps a portrait-shaped size from being applied; for example a captured
    // 2400x1080 is applied, while nothing happens if onCreate never saw landscape.
    if (width > 0 && height > 0 && width >= height) {
      // 强制将视图设置为记录下的横屏分辨率
      view.getLayoutParams().width = width;
      // Only the LayoutParams fields are changed and no layout is requested, so the size takes
      // effect at the view's next layout pass.
      view.getLayoutParams().height = height;
    }
  }

  public static void setTargetCountryOrRegion(String targetCountryOrRegion) {
    EnvHelper.setTargetCountryOrRegion(targetCountryOrRegion);
  }

  public static void updateConfigFileName(String xdConfigFileName) {
    EnvHelper.updateConfigFileName(xdConfigFileName);
  }

  public static void setAgreementUIEnable(boolean isEnable) {
    EnvHelper.setAgreementUIEnable(isEnable);
  }

  public static void setLanguage(int lang) {
    print("点击设置语言:" + lang);
    XDGCommon.setLanguage(lang);
  }

  public static int getLanguage() {
    // Reads the SDK's current language from Res and converts it to an int through
    // Lang.getLangType.
    return Lang.getLangType(Res.INSTANCE.getLang());
  }

  public static void initSDK(
      Activity gameActivity,
      String channelName,
      String packageType,
      int language,
      String gamePhase,
      Map<String, Object> properties,
      int callbackID) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                try {
                  InitParams.Builder builder = InitParams.newBuilder();
                  builder.setLanguage(language);
                  // A null or empty channel name and game phase are normalised to empty strings
                  // before they reach the builder.
                  builder.setChannelName(TextUtils.isEmpty(channelName) ? "" : channelName);
                  builder.setGamePhase(!TextUtils.isEmpty(gamePhase) ? gamePhase : "");
                  // Package type is set only when non-blank; any value containing GooglePlay, e.g.
                  // "GooglePlay_CN", selects PackageType.GooglePlay, and anything else selects
                  // Normal.
                  if (packageType != null && !packageType.trim().isEmpty()) {
                    builder.setPackageType(
                        packageType.contains("GooglePlay")
                            ? PackageType.GooglePlay
                            : PackageType.Normal);
                  }
                  JSONObject dbProperties = new JSONObject();
                  if (properties != null && !properties.isEmpty()) {
                    // The map is serialized to JSON text and reparsed to get an org.json
                    // JSONObject; a null or empty map leaves an empty JSONObject.
                    String jsonData = GsonUtils.obj2Json(properties);
                    dbProperties = new JSONObject(jsonData);
                  }

                  builder.setDBProperties(dbProperties);
                  InitParams params = builder.build();
                  XDGCommon.initSDK(
                      gameActivity,
                      params,
                      new XDGInitCallback() {
                        @Override
                        public void initCallback(boolean b, String msg) {
                          onInitSDKCompleted(b, msg, callbackID);
                        }
                      });
                } catch (Exception e) {
                  // Any exception while building params, such as a JSON parse failure, or thrown
                  // synchronously by XDGCommon.initSDK, is reported to native code as a failure
                  // with a fixed message, so the callback ID still gets an answer.
                  onInitSDKCompleted(false, "Init Params Exception", callbackID);
                }
              }
            });
  }

  public static boolean isInitialized() {
    return XDGCommon.isInitialized();
  }

  public static Map jsonToMap(String json) {
    return GsonUtils.json2Obj(json, HashMap.class);
  }

  public static String mapToJson(Map properties) {
    return GsonUtils.obj2Json(properties);
  }

  public static void trackEvent(String eventName, Map<String, Object> properties) {
    print("点击trackEvent" + eventName);
    XDGCommon.trackEvent(eventName, properties);
  }

  public static void trackRole(
      String actionType, String roleId, String roleName, int roleLevel, String extra) {
    print(
        "点击 trackRole:"
            + actionType
            + " roleId:"
            + roleId
            + " roleName:"
            + roleName
            + " level:"
            + roleLevel);
    // Unlike the RoleInfo in openUserDashboard, this one carries roleLevel and no server ID;
    // actionType is only logged.
    XDGCommon.trackRole(
        RoleInfo.newBuilder()
            .setRoleId(roleId)
            .setRoleName(roleName)
            .setRoleLevel(roleLevel)
            .setRoleName(roleName)
            .setExtra(extra)
            .build());
  }

  private static void print(String log) {
    Log.i("==XDGSDK==C", log);
  }

  public static void storeReview(Activity activity) {
    print("点击 storeReview");
    XDGCommon.storeReview(activity);
  }

  public static void openWebPage(Activity gameActivity, String url, int callbackID) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                XDGCommon.openWebPage(
                    gameActivity,
                    url,
                    new WebActionCallback() {
                      @Override
                      public void onAction(int status, Map<String, ?> resultData) {
                        // resultData is serialized to a JSON string before crossing to native
                        // code, whereas the announcement page passes the Map object itself.
                        onOpenWebPageCompleted(status, GsonUtils.obj2Json(resultData), callbackID);
                      }
                    });
              }
            });
  }

  public static void preloadWebPage(Activity gameActivity, String url) {
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                XDGCommon.preloadWebPage(gameActivity, url);
              }
            });
  }

  public static String getCommonQueryString(String fullUrl, long currTimestamp) {
    // Delegates to the CommonParameterManager singleton, which builds the result from fullUrl and
    // currTimestamp.
    return CommonParameterManager.getInstance()
        .buildNewRequestUrlString(fullUrl, currTimestamp);
  }

  public static String getXDConfigJsonStr(Activity activity) {
    // Reads the asset file named by EnvHelper.getConfigFileName(), so updateConfigFileName must
    // run first for a custom name to take effect.
    return FileUtils.getJsonFromAssetsFile(activity, EnvHelper.getConfigFileName());
  }

  public static String logCommonEvent(Map<String, Object> map) {
    return CloudLogHelper.logEvent(map);
  }

  public static String getAuthorization(String method, String uri, long currTimestamp) {
    // The manager takes uri before method, the reverse of this method's own parameter order.
    return CommonParameterManager.getInstance()
            .getRequestAuthorizationHeaderString(uri, method, currTimestamp);
  }

  public static String getSDKVersionName() {
    String sdkVersionName = XDGCommon.getSDKVersionName();
    print("点击 getSDKVersionName: " + sdkVersionName);
    return sdkVersionName;
  }

  public static native void onInitSDKCompleted(boolean result, String msg, int callbackID);

  public static native void onOpenWebPageCompleted(
      int status, String resultDataJson, int callbackID);
}
