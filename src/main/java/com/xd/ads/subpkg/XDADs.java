package com.xd.ads.subpkg;

import android.content.Context;

import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONObject;

/**
 * <p>
 * XD 广告SDK 管理类，可以通过 {@link #setDebuggable(boolean)} 这个方法来切换Debug模式
 *
 */
public final class XDADs {

    /**
     * 任何时候都不要创建这个类的对象
     */
    private XDADs() {
    }

    /**
     * Returns a constant and does not consult XDADsCore.
     */
    public static String getADsSDKVersion() {
        return "3.8.0";
    }

    /**
     *
     * @param context
     *            上下文参数
     * @return 渠道名
     */
    public static String getChannelName(Context context) {
        return XDADsCore.getInstance().getChannelName(context);
    }

    /**
     *
     * @param context
     *            上下文参数
     * @return 广告 clickID，未获取到时返回空字符串
     */
    public static String getClickId(Context context) {
        return XDADsCore.getInstance().getClickId(context);
    }

    /**
     * 广告SDK初始化方法
     *
     * @param context
     *            上下文参数
     * @param params
     *            初始化参数
     */
    public static void init(Context context, JSONObject params) {
        // After a successful init, later calls only log a warning. An init that fails leaves the
        // SDK uninitialized, so it can be called again.
        XDADsCore.getInstance().init(context, params);
    }

    /**
     * 调用XDADs.logCustomAction方法，打点自定义行为
     */
    public static void logCustomAction(String eventName, String params) {
        // params must be a JSON object string, otherwise the event is dropped. Events sent before
        // init succeeds are buffered and replayed afterwards.
        XDADsCore.getInstance().logCustomAction(eventName, params);
    }

    /**
     * 调用XDADs.logPredefinedAction方法，打点预定义行为
     */
    public static void logPredefinedAction(XDADsActionType actionType, String params) {
        XDADsCore.getInstance().logPredefinedAction(actionType, params);
    }

    /**
     * 提交防沉迷事件，仅在 TT 类型下生效
     *
     * @param params
     *            防沉迷事件参数
     */
    public static void onGameAddictionEvent(JSONObject params) {
        XDADsCore.getInstance().onGameAddictionEvent(params);
    }

    /**
     * 设置广告SDK的回调接口
     *
     * @param callback
     *            需要实现的广告回调接口类
     */
    public static void setAdsCallback(XDADsCallback callback) {
        // Routed by the configured ad type, so this only has an effect once init has read
        // adConfig.
        XDADsCore.getInstance().setAdsCallback(callback);
    }

    /**
     * 设置是否打开Debug模式
     *
     * @param isDebuggable
     *            是否打开Debug模式
     */
    public static void setDebuggable(boolean isDebuggable) {
        AdsLog.setDebuggable(isDebuggable);
    }
}
