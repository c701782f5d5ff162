package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.ALoggerDelegate;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.MonitorDelegate;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.NpthDelegate;
import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ByteDance game SDK's core start (an attribution service, not rebuilt). As the
 * SDK core does, onCreate joins the host's modules to the service registry: the framework's core
 * data, the host service with the host's logger, crash and monitor delegates, the datalink module,
 * and the host's download service and AppLog event handler (by class name, as optional modules may
 * be absent). init then takes the start config, starts the delegates and answers through its
 * callback on the main thread: onFailed when there is no live activity to start on, onSuccess
 * otherwise. The game starts the SDK once its player has agreed to the privacy policy.
 */
public final class GBCommonSDK {

    private static final String TAG = "GBCommonSDK";

    /** The host's module services: interface, implementation. */
    private static final String[][] MODULE_SERVICES = {
            {"com.bytedance.ttgame.tob.common.host.base.api.download.IBaseDownloadService",
                    "com.bytedance.ttgame.tob.common.host.base.impl.download.BaseDownloadService"},
            {"com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler",
                    "jaldalix.optional.applog.AppLogEventHandlerImpl"},
    };
    private static final String LOGGER_DELEGATE = "jaldalix.common.host.LoggerDelegateImpl";
    private static final String NPTH_DELEGATE = "jaldalix.common.host.NpthDelegateImpl";
    private static final String MONITOR_DELEGATE = "jaldalix.common.host.MonitorDelegateImpl";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile WeakReference<Activity> gameActivity;

    private GBCommonSDK() {
    }

    /** Joins the modules once per application. */
    public static synchronized void onCreate(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (FrameworkInit.app == app) return;
        FrameworkInit.app = app;
        CommonCoreData.getInstance().setAppContext(app);
        AppLifecycleManager.getInstance();
        HostService hostService = new HostService();
        hostService.setLoggerDelegate(create(LOGGER_DELEGATE, ALoggerDelegate.class));
        hostService.setNpthDelegate(create(NPTH_DELEGATE, NpthDelegate.class));
        hostService.setMonitorDelegate(create(MONITOR_DELEGATE, MonitorDelegate.class));
        ServiceManager.registerService(ICoreDataService.class, CommonCoreData.getInstance());
        ServiceManager.registerService(HostService.class, hostService);
        ServiceManager.registerService(IDataLinkService.class, new DataLinkService());
        for (String[] service : MODULE_SERVICES) {
            ServiceManager.registerService(service[0], service[1]);
        }
        if (hostService.getLoggerDelegate() != null) {
            hostService.getLoggerDelegate().initALogger(app);
        }
    }

    public static void init(Activity activity, InitCallback callback, InitConfig config) {
        if (activity == null || activity.isFinishing()) {
            mainHandler.post(() -> callback.onFailed(-1, "no live activity to start on"));
            return;
        }
        onCreate(activity);
        String channel = config == null || config.getPackageChannel() == null ? "" : config.getPackageChannel();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        CommonCoreData core = CommonCoreData.getInstance();
        core.setConfig(new ICoreDataService.CoreConfig("", channel, null, landscape ? "landscape" : "portrait"));
        core.setPrivacyAgreed(true);
        gameActivity = new WeakReference<>(activity);
        HostService hostService = ServiceManager.getService(HostService.class);
        Context app = core.getAppContext();
        try {
            if (hostService.getNpthDelegate() != null) hostService.getNpthDelegate().initNpth(app);
            if (hostService.getMonitorDelegate() != null) hostService.getMonitorDelegate().initMonitor(app);
        } catch (RuntimeException e) {
            ALogger.w(TAG, "delegate start failed", e);
        }
        ALogger.i(TAG, "init success, channel " + channel);
        mainHandler.post(callback::onSuccess);
    }

    public static <T> T getService(Class<T> api) {
        return ServiceManager.getService(api);
    }

    /** The activity that the SDK shows its pages on. */
    public static void setGameActivity(Activity activity) {
        gameActivity = new WeakReference<>(activity);
    }

    private static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            return null;
        }
    }
}
