/*
 * Bridges account operations between native game code and XDGAccount: each entry point posts its
 * SDK call to the main thread through XDGThreadHelper, and results come back through the static
 * native methods at the bottom. Login and bind take an int that is matched against
 * LoginEntryType.getType(), plus a caller-chosen callback ID that is handed back unchanged so the
 * native side can pair each reply with its request. User status changes reach onUserStatusChange
 * only after addUserStatusChangeCallback has been called.
 */
package com.xd;

import android.app.Activity;

import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.XDGBindResultCallback;
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.entities.RoleInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

public class XDGAccountUE {

  private static final String TAG = "XDGAccountUE";

  public static XDGUser getUser() {
    return XDGAccount.getCurrentUser();
  }

  /**
   * Scans LoginEntryType.values() for the first constant whose getType() equals loginType; an
   * unmatched int falls back to LoginEntryType.DEFAULT instead of failing, so a bad value still
   * proceeds with the default entry type.
   */
  public static LoginEntryType getLoginEntryTypeByType(int loginType) {
    Optional<LoginEntryType> destTag =
        Arrays.stream(LoginEntryType.values()).filter(tag -> tag.getType() == loginType).findFirst();

    return destTag.orElse(LoginEntryType.DEFAULT);
  }

  public static void loginByType(Activity activity, int tagValue, int callbackID) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          LoginEntryType type = getLoginEntryTypeByType(tagValue);
          XDGAccount.loginByType(
              activity,
              type,
              new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                  // A non-null error takes precedence: the user object reaches native code only
                  // when no error was reported.
                  if (xdgError != null) {
                    onLoginFail(xdgError, callbackID);
                  } else {
                    onLoginSuccess(xdgUser, callbackID);
                  }
                }
              });
        });
  }

  public static void bindByType(Activity activity, int tagValue, int callbackID) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          XDGAccount.bindByType(
              activity,
              getLoginEntryTypeByType(tagValue),
              new XDGBindResultCallback() {

                @Override
                public void onBindResult(boolean bindResult, XDGError xdgError) {
                  // bindResult and the error are forwarded together without filtering, so native
                  // code decides how to read a false result with or without an error.
                  onBindComplete(bindResult, xdgError, callbackID);
                }
              });
        });
  }

  public static void accountCancellation(Activity activity) {
    XDGThreadHelper.runOnMainThread(() -> XDGAccount.openAccountDeletion(activity));
  }

  public static void logout(Activity activity) {
    XDGThreadHelper.runOnMainThread(() -> XDGAccount.logout(activity));
  }

  /**
   * Registers a new listener object on each call; status changes carry no callback ID, so native
   * code receives them all through the single onUserStatusChange entry.
   */
  public static void addUserStatusChangeCallback() {
    XDGThreadHelper.runOnMainThread(
        () ->
            XDGAccount.addUserStatusChangeCallback(
                new XDGUserStatusChangeCallback() {
                  @Override
                  public void userStatusChange(int status, String userId) {
                    onUserStatusChange(status, userId);
                  }
                }));
  }

  public static void openUserCenter(Activity activity) {
    XDGThreadHelper.runOnMainThread(() -> XDGAccount.openUserCenter(activity));
  }

  public static void openCustomerService(
      Activity activity,
      String roleId,
      String roleName,
      String serverId,
      String roleExtra,
      String tags,
      Map<String, Object> extMap) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          // roleExtra becomes RoleInfo's extra field, while tags and extMap are passed alongside
          // the role rather than inside it.
          RoleInfo roleInfo =
              RoleInfo.newBuilder()
                  .setRoleId(roleId)
                  .setRoleName(roleName)
                  .setServerId(serverId)
                  .setExtra(roleExtra)
                  .build();
          XDGAccount.openCustomerService(activity, roleInfo, tags, extMap);
        });
  }

  public static void openUserDashboard(
      Activity activity, String roleId, String roleName, String serverId, String roleExtra) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          RoleInfo roleInfo =
              RoleInfo.newBuilder()
                  .setRoleId(roleId)
                  .setRoleName(roleName)
                  .setServerId(serverId)
                  .setExtra(roleExtra)
                  .build();
          XDGAccount.openUserDashboard(activity, roleInfo);
        });
  }

  /**
   * Implemented on the native side; xdgUser is typed Object, so native code receives the XDGUser
   * as a plain object reference.
   */
  public static native void onLoginSuccess(Object xdgUser, int callbackID);

  public static native void onLoginFail(Object error, int callbackID);

  public static native void onBindComplete(boolean result, Object error, int callbackID);

  public static native void onUserStatusChange(int status, String userId);
}
