/*
 * Routes ad-attribution reporting to one of two helpers, TTSdkHelper or GDTSdkHelper, chosen by
 * the "channel" value read from the adConfig asset. init reads that asset, copies the channel into
 * configADsType and starts the matching helper: TT starts later on the main looper, while GDT
 * starts inline. Either helper calls onInitSuccess on success. Until then, logCustomAction and
 * logPredefinedAction buffer events in lists, which onInitSuccess replays under the instance lock.
 * Channel name lookups try HumeSDK, ChannelReaderUtil and TurboHelper in turn before falling back
 * to the asset's "channelName". A single lazily created instance holds all of this state.
 */
package com.xd.ads.subpkg;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ads.convert.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.ads.subpkg.module.UnfinishedCustomEvent;
import com.xd.ads.subpkg.module.UnfinishedPredefinedEvent;
import com.xd.ads.subpkg.thirdlog.GDTSdkHelper;
import com.xd.ads.subpkg.thirdlog.TTSdkHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告 SDK 核心实现，根据 adConfig 中的渠道类型分发到 TT 或 GDT
 *
 */
class XDADsCore {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile XDADsCore sInstance = null;

    public static final String INITIALIZED_TIPS = "ADs SDK has been initialized, no need init it again!";

    private static final String AD_CONFIG_FILE_NAME = "adConfig";

    private static final String ADS_TYPE_GDT = "GDT";
    private static final String ADS_TYPE_TT = "TT";
    private String channelID;
    private String channelName;
    /**
     * Empty until init runs; every dispatch compares it case-insensitively with TT or GDT, so
     * calls made before init reach neither helper.
     */
    private String configADsType = "";
    private WeakReference<Context> mWeakRef;
    /**
     * Set only by onInitSuccess and never cleared; it both blocks a second init and switches event
     * logging from buffering to dispatch.
     */
    private volatile boolean initialized = false;

    /**
     * Each list is created lazily on the first buffered event and set back to null once replayed.
     */
    private List<UnfinishedCustomEvent> unfinishedCustomEventList;
    private List<UnfinishedPredefinedEvent> unfinishedPredefinedEventList;
    private List<XDADsActionType> unfinishedSessionEventList;

    public static XDADsCore getInstance() {
        // The outer check skips the lock after creation; the inner one stops two racing threads
        // from each constructing an instance.
        if (sInstance == null) {
            synchronized (XDADsCore.class) {
                if (sInstance == null) {
                    sInstance = new XDADsCore();
                }
            }
        }
        return sInstance;
    }

    private void initGDT(Context context, String userActionSetId, String appSecretKey) {
        // Repeats the guard from init, so a call after success is ignored with a warning.
        if (initialized) {
            AdsLog.w(INITIALIZED_TIPS);
            return;
        }

        // The first context stored wins; later calls keep the existing reference.
        if (mWeakRef == null) {
            mWeakRef = new WeakReference<>(context);
        }

        // onInitSuccess runs only when the helper reports true; on false, initialized stays false
        // and events keep buffering.
        if (GDTSdkHelper.init(context, userActionSetId, appSecretKey)) {
            onInitSuccess();
        }
    }

    private void initSubPackageInfo(Context context) {
        // An absent or empty asset leaves channelID and channelName untouched, so init then sees
        // whatever channelID already held.
        String readContent = parseADConfig(context);
        if (TextUtils.isEmpty(readContent)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(readContent);
            // getBoolean throws when isDebug is missing, which skips every channel read below, so
            // neither channel field is filled from this file.
            boolean isDebug = jsonObject.getBoolean("isDebug");
            XDADs.setDebuggable(isDebug);

            channelID = jsonObject.getString("channel");
            // All three readers run even when an earlier one succeeds; the first non-empty result
            // wins in the order shown. The asset's channelName is used only when all three are
            // empty, e.g. HumeSDK empty and ChannelReaderUtil returning "c1" gives "c1".
            String bytedanceChannel = readBytedanceChannelInfo(context);
            String tencentChannel = readTencentChannel(context);
            String kuaishouChannel = readKuaiShouChannel(context);
            if (!TextUtils.isEmpty(bytedanceChannel)) {
                channelName = bytedanceChannel;
            } else if (!TextUtils.isEmpty(tencentChannel)) {
                channelName = tencentChannel;
            } else if (!TextUtils.isEmpty(kuaishouChannel)) {
                channelName = kuaishouChannel;
            } else {
                // getString throws if channelName is absent, which lands in the catch; channelID
                // has already been set by then.
                channelName = jsonObject.getString("channelName");
            }

            if (!isChannelInvalid() && AdsLog.debuggable()) {
                AdsLog.d("parse adConfig file get channelID = " + channelID + ", channelName = " + channelName);
            }
        } catch (JSONException e) {
            AdsLog.e("parse adConfig error, please check! error message: " + e.getMessage());
        }
    }

    private void initTT(Context context, String tdId) {
        if (initialized) {
            AdsLog.w(INITIALIZED_TIPS);
            return;
        }

        if (mWeakRef == null) {
            mWeakRef = new WeakReference<>(context);
        }

        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            // TT init is deferred to the main thread, so init returns before initialized is set,
            // and events logged meanwhile are buffered.
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    // Success here flips initialized through the synchronized onInitSuccess.
                    if (TTSdkHelper.INSTANCE.init(context, tdId)) {
                        onInitSuccess();
                    }
                }
            });
        }
    }

    /**
     * 是否广告的配置无效
     *
     * @return channel 或 channelName 为空时返回 true
     */
    private boolean isChannelInvalid() {
        return TextUtils.isEmpty(channelID) || TextUtils.isEmpty(channelName);
    }

    private void logActionAfterInit() {
        if (!initialized) {
            return;
        }

        // Predefined events replay before custom ones, so the order between the two lists is not
        // kept. Each replay goes through logPredefinedAction, which now sees initialized and
        // dispatches; params are serialized and parsed again on the way.
        if (unfinishedPredefinedEventList != null && !unfinishedPredefinedEventList.isEmpty()) {
            for (UnfinishedPredefinedEvent event : unfinishedPredefinedEventList) {
                logPredefinedAction(event.actionType, event.params.toString());
            }
            // Clearing happens after the loop, so the list is emptied only once every entry was
            // handed over.
            unfinishedPredefinedEventList.clear();
            unfinishedPredefinedEventList = null;
        }

        if (mWeakRef != null && mWeakRef.get() != null
                && unfinishedSessionEventList != null && !unfinishedSessionEventList.isEmpty()) {
            unfinishedSessionEventList.clear();
            unfinishedSessionEventList = null;
        }

        if (unfinishedCustomEventList != null && !unfinishedCustomEventList.isEmpty()) {
            for (UnfinishedCustomEvent event : unfinishedCustomEventList) {
                logCustomAction(event.eventName, event.params.toString());
            }
            unfinishedCustomEventList.clear();
            unfinishedCustomEventList = null;
        }
    }

    /**
     * Synchronized on the instance like the two log methods, so no event can be buffered while the
     * replay runs, and none slips in between setting the flag and draining the lists.
     */
    private synchronized void onInitSuccess() {
        AdsLog.i("ADs SDK init success. channel id: " + channelID);
        initialized = true;
        logActionAfterInit();
    }

    /**
     * 读取包内 adConfig 配置文件
     *
     * @return 配置文件中的内容, null 意味着没有读取到字段内容
     */
    private String parseADConfig(Context context) {
        if (context == null) {
            return null;
        }

        AssetManager assetManager = context.getAssets();
        if (assetManager != null) {
            InputStreamReader isr;
            String result = null;

            BufferedReader br = null;
            try {
                // Lines are appended without separators; an empty asset yields an empty string,
                // which callers treat like a missing file.
                isr = new InputStreamReader(assetManager.open(AD_CONFIG_FILE_NAME));
                br = new BufferedReader(isr);
                String line;
                StringBuilder stringBuilder = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }

                result = stringBuilder.toString();

            } catch (FileNotFoundException nofe) {
                // A missing asset only warns, and result stays null.
                AdsLog.w("no " + AD_CONFIG_FILE_NAME + " file found, ignore it while not use sub-package function");
            } catch (IOException ioe) {
                AdsLog.e("parse " + AD_CONFIG_FILE_NAME + " file error: " + ioe + ", errorMsg: " + ioe.getMessage());
            } finally {
                // The reader is closed in finally, so a read error still releases the asset
                // stream.
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException ioe) {
                    AdsLog.w("br close exception: " + ioe);
                }
            }

            return result;

        } else {
            return null;
        }
    }

    private String readBytedanceChannelInfo(Context context) {
        try {
            // Catching Throwable also covers errors such as NoClassDefFoundError, so any failure
            // becomes null and lookup falls through to the next source.
            String channel = HumeSDK.getChannel(context);
            // extra is only logged, never returned.
            String extra = HumeSDK.getExtra(context);
            AdsLog.i("readBytedanceChannelInfo result channel: " + channel + ", extra: " + extra);
            return channel;
        } catch (Throwable throwable) {
            AdsLog.w("readBytedanceChannelInfo failed: " + throwable.getMessage());
            return null;
        }
    }

    private static String readKuaiShouChannel(Context context) {
        try {
            String channel = TurboHelper.getChannel(context);
            AdsLog.i("readKwaiChannel result: " + channel);
            return channel;
        } catch (Throwable throwable) {
            AdsLog.w("readKwaiChannel failed: " + throwable.getMessage());
            return null;
        }
    }

    private static String readTencentChannel(Context context) {
        try {
            // Reads through the application context; a null context throws inside the try and
            // yields null.
            String channel = ChannelReaderUtil.getChannel(context.getApplicationContext());
            AdsLog.i("readTencentChannel result: " + channel);
            return channel;
        } catch (Throwable throwable) {
            AdsLog.w("readTencentChannel failed: " + throwable.getMessage());
            return null;
        }
    }

    /**
     * 获取 渠道号，渠道号在不需要初始化的情况下也可以直接读取，由 adConfig 文件获取
     *
     * @param context
     *            上下文参数
     * @return 渠道号
     */
    public String getChannelID(Context context) {
        // Cached after the first successful read; a failed read leaves it null, so the next call
        // reads the asset again.
        if (channelID == null) {
            String readContent = parseADConfig(context);
            if (!TextUtils.isEmpty(readContent)) {
                try {
                    JSONObject jsonObject = new JSONObject(readContent);
                    channelID = jsonObject.getString("channel");
                } catch (JSONException e) {
                    AdsLog.w("getChannelID error: " + e.getMessage());
                }
            }
        }

        return channelID;
    }

    public String getChannelName(Context context) {
        // Unlike initSubPackageInfo, this stops at the first non-empty source and caches it, so
        // later calls skip every lookup.
        if (channelName == null) {
            String bytedanceChannel = readBytedanceChannelInfo(context);
            if (!TextUtils.isEmpty(bytedanceChannel)) {
                channelName = bytedanceChannel;
                return channelName;
            }

            String tencentChannel = readTencentChannel(context);
            if (!TextUtils.isEmpty(tencentChannel)) {
                channelName = tencentChannel;
                return channelName;
            }

            String kuaishouChannel = readKuaiShouChannel(context);
            if (!TextUtils.isEmpty(kuaishouChannel)) {
                channelName = kuaishouChannel;
                return channelName;
            }

            String readContent = parseADConfig(context);
            if (!TextUtils.isEmpty(readContent)) {
                try {
                    JSONObject jsonObject = new JSONObject(readContent);
                    channelName = jsonObject.getString("channelName");
                } catch (JSONException e) {
                    AdsLog.w("getChannelName error: " + e.getMessage());
                }
            }
        }

        return channelName;
    }

    /**
     * 获取当前广告类型下的 clickId
     *
     * @param context
     *            上下文参数
     * @return clickId，未获取到时返回空字符串
     */
    public String getClickId(Context context) {
        String clickId = null;
        // configADsType is only set by init, so before init this takes the unsupported branch and
        // returns an empty string.
        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
            clickId = TTSdkHelper.getClickId(context);
        } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            clickId = GDTSdkHelper.getClickId(context);
        } else {
            AdsLog.w("getClickId not support in type: " + configADsType);
        }
        return clickId == null ? "" : clickId;
    }

    public void init(Context context, JSONObject params) {
        if (initialized) {
            AdsLog.w(INITIALIZED_TIPS);
            return;
        }

        initSubPackageInfo(context);
        // The adConfig channel value doubles as the ad type: "tt" or "TT" selects TT and "gdt"
        // selects GDT. Anything else, including null from a missing asset, stops at the check
        // below.
        configADsType = channelID;
        if (!ADS_TYPE_TT.equalsIgnoreCase(configADsType) && !ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            AdsLog.w("init advertising type: " + channelID + " not supported, use \"" + ADS_TYPE_TT + "\" or \"" + ADS_TYPE_GDT + "\" instead");
            return;
        }

        if (mWeakRef == null) {
            mWeakRef = new WeakReference<>(context);
        }

        if (ADS_TYPE_TT.equalsIgnoreCase(channelID)) {
            // optString returns an empty string when tdid is missing, so TT init proceeds without
            // it.
            String tdId = params.optString("tdid");
            initTT(context, tdId);
        } else {
            try {
                // Both keys are required for GDT. A missing key throws JSONException and a null
                // params throws NullPointerException; both are logged, leaving the SDK
                // uninitialized with events still buffered.
                String userActionSetId = params.getString("userActionSetID");
                String appSecretKey = params.getString("appSecretKey");
                initGDT(context, userActionSetId, appSecretKey);

            } catch (JSONException | NullPointerException je) {
                AdsLog.e("init GDT SDK failed: " + je.getMessage());
            }
        }
    }

    /**
     * 上报自定义事件，未初始化时先缓存，初始化成功后补报。
     *
     * @param actionName
     *            事件名称
     * @param paramStr
     *            事件参数
     */
    public synchronized void logCustomAction(String actionName, String paramStr) {
        JSONObject paramObj;
        try {
            // Malformed JSON drops the event entirely; it is neither buffered nor dispatched.
            paramObj = new JSONObject(paramStr);
        } catch (JSONException je) {
            AdsLog.e("logCustomAction json construct error: " + je.getMessage());
            return;
        }

        if (AdsLog.debuggable()) {
            AdsLog.d("logCustomAction actionName: " + actionName + ", params: " + paramObj.toString());
        }
        // Before initialization, the parsed object is queued for logActionAfterInit to replay once
        // a helper reports success.
        if (!initialized) {
            if (unfinishedCustomEventList == null) {
                unfinishedCustomEventList = new ArrayList<>();
            }
            unfinishedCustomEventList.add(new UnfinishedCustomEvent(actionName, paramObj));
        } else {
            if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
                TTSdkHelper.onCustomEvent(actionName, paramObj);
            } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
                GDTSdkHelper.onCustomEvent(actionName, paramObj);
            }
        }
    }

    public synchronized void logPredefinedAction(XDADsActionType actionType, String paramStr) {
        JSONObject paramObj;
        try {
            paramObj = new JSONObject(paramStr);
        } catch (JSONException je) {
            // Unlike logCustomAction, a parse failure here is reported at debug level.
            AdsLog.d("logPredefinedAction json construct error: " + je.getMessage());
            return;
        }
        if (AdsLog.debuggable()) {
            AdsLog.d("logPredefinedAction eventType: " + actionType.getType() + ", params:" + paramObj.toString());
        }

        if (!initialized) {
            if (unfinishedPredefinedEventList == null) {
                unfinishedPredefinedEventList = new ArrayList<>();
            }
            unfinishedPredefinedEventList.add(new UnfinishedPredefinedEvent(actionType, paramObj));
        } else {
            if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
                TTSdkHelper.trackEvent(actionType, paramObj);
            } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
                GDTSdkHelper.trackEvent(actionType, paramObj);
            }
        }
    }

    public void onGameAddictionEvent(JSONObject params) {
        // Only TT handles this event; under GDT, or before init, the call is ignored.
        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
            TTSdkHelper.onGameAddiction(params);
        }
    }

    public void setAdsCallback(XDADsCallback callback) {
        // The type is read at call time, so a callback set before init reaches neither helper and
        // is not stored for later.
        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
            TTSdkHelper.INSTANCE.setXdAdsCallback(callback);
        } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            GDTSdkHelper.setXdaDsCallback(callback);
        }
    }

}
