/*
 * Opens the announcement page or checks for unread announcements on the main thread, passing
 * results back to native code keyed by callbackId. Both paths build the same AnnouncementConfig
 * from server code, channel and a JSON extra string parsed into a Map.
 */
package com.xd;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.xd.sdk.announcement.XDGAnnouncement;
import com.xd.sdk.announcement.domain.model.AnnouncementConfig;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.WebActionCallback;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.Map;

public class XDGAnnouncementUE {

  private static final String TAG = "XDGAnnouncementUE";

  public static void openPage(
      Activity gameActivity, String serverCode, String channel, String extra, int callbackId) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          // The parsed raw Map goes to setExtra as it is, so no key or value types are checked
          // here.
          Map extraMap = GsonUtils.json2Obj(extra, Map.class);
          final AnnouncementConfig announcementConfig =
              AnnouncementConfig.newBuilder()
                  .setServerCode(serverCode)
                  .setChannel(channel)
                  .setExtra(extraMap)
                  .build();
          XDGAnnouncement.openPage(
              gameActivity, announcementConfig, new WebActionCallback() {
                @Override
                public void onAction(int status, @Nullable Map<String, ?> resultData) {
                  // Each page action the SDK reports is forwarded with the same callbackId, so
                  // native code may see several calls for one request; resultData may be null per
                  // its annotation.
                  onPageAction(status, resultData, callbackId);
                }
              });
        });
  }

  public static void requestUnread(
      Activity gameActivity, String serverCode, String channel, String extra, int callbackId) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          Map extraMap = GsonUtils.json2Obj(extra, Map.class);
          final AnnouncementConfig announcementConfig =
              AnnouncementConfig.newBuilder()
                  .setServerCode(serverCode)
                  .setChannel(channel)
                  .setExtra(extraMap)
                  .build();
          XDGAnnouncement.requestUnread(
              gameActivity,
              announcementConfig,
              new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result, XDGError error) {
                  if (error != null) {
                    onUnreadFail(error, callbackId);
                  } else {
                    // A null result with no error is treated as no unread items, which also avoids
                    // unboxing a null Boolean.
                    boolean hasUnread = result != null && result;
                    onUnreadSuccess(hasUnread, callbackId);
                  }
                }
              });
        });
  }

  public static native void onPageAction(int status, Object data, int callbackId);

  public static native void onUnreadSuccess(boolean result, int callbackId);

  public static native void onUnreadFail(Object error, int callbackId);
}
