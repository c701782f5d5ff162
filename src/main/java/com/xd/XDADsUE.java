/*
 * Static pass-through that prints each call and its arguments to standard output, then forwards it
 * unchanged to XDADs, so native game code can reach the ads SDK through plain Java types.
 */
package com.xd;

import android.app.Activity;

import com.xd.ads.subpkg.XDADs;
import com.xd.ads.subpkg.constant.XDADsActionType;

public class XDADsUE {

    /**
     * 设置是否开启调试日志
     */
    public static void setDebuggable(boolean isDebug) {
        System.out.println("XDADsUE setDebuggable-" + isDebug);
        XDADs.setDebuggable(isDebug);
    }

    /**
     * 获取 SDK 版本号
     */
    public static String getADsSDKVersion() {
        System.out.println("XDADsUE getADsSDKVersion");
        return XDADs.getADsSDKVersion();
    }

    /**
     * 获取渠道名称
     */
    public static String getChannelName(Activity activity) {
        System.out.println("XDADsUE getChannelName-" + activity);
        return XDADs.getChannelName(activity);
    }

    /**
     * 记录预定义事件
     */
    public static void logPredefinedAction(int actionType, String extra) {
        System.out.println("XDADsUE logPredefinedAction-" + actionType + "-" + extra);
        // The int action type is turned into an XDADsActionType by
        // XDADsActionType.convertIntToType before forwarding; how an unknown int is handled is
        // decided there.
        XDADs.logPredefinedAction(XDADsActionType.convertIntToType(actionType), extra);
    }

    /**
     * 记录自定义事件
     */
    public static void logCustomAction(String action, String extra) {
        System.out.println("XDADsUE logCustomAction-" + action + "-" + extra);
        XDADs.logCustomAction(action, extra);
    }
}
