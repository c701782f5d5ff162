/*
 * Singleton bridge that collects device metrics from helper objects and passes them to a native
 * library loaded when the class loads. Initialize creates the instance and starts two endless
 * background threads. StatsHelper_Init then initializes the native side on another thread and, if
 * that succeeds, reports static device data, sets isVerify and searches for the CPU sensor. Once
 * isVerify is set, the record thread samples memory, battery and temperature about every 500 ms
 * and posts them. Between StatsHelper_Begin and StatsHelper_End it also samples CPU and network
 * each RECORD_DATA_INTERVAL and posts the full set, while the post thread calls PostSecondStats
 * about every 50 ms.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XDPerfBridge {
    /**
     * Set by the static initializer. Every native call made inside this class is reached only
     * while this is true, so a missing library turns posting into no-ops.
     */
    private static Boolean nativeConnected = false;
    private static XDPerfBridge INSTANCE;

    private BatteryHelper batteryHelper;
    private CPUHelper cpuHelper;
    private DeviceInfoHelper deviceInfoHelper;
    private GPUHelper gpuHelper;
    private MemoryHelper memoryHelper;
    private NetworkHelper networkHelper;
    private TemperatureHelper temperatureHelper;
    private Boolean isTracking;

    /**
     * Seconds of frame time that _PostFrame accumulates between PostData calls.
     */
    private final float POST_DATA_INTERVAL = 1.0F;
    private float elapsedTime;
    /**
     * Network byte counts captured as a baseline on the first tracked PostData after Begin. A pair
     * of zeros means no baseline has been captured yet.
     */
    private long originNetworkSendBytes = 0;
    private long originNetworkRecvBytes = 0;
    /**
     * GC events counted by AddGCCount since the last PostData, which posts the count and then
     * resets it. Because this is a byte, incrementing past 127 wraps to -128.
     */
    private byte gcCount = 0;
    Context context;

    private Timer screenCaptureTimer;
    private String TAG = "XDPERF";

    private boolean isVerify;
    /**
     * PermanentCanUpdate returns true once in every five calls.
     */
    private final int PERMANENT_RECORD_DATA_INTERVAL = 5;
    private int recordDataCount = 0;

    // The interval between collecting two sets of data, in milliseconds unit.
    // Default is 500 ms.
    public static int RECORD_DATA_INTERVAL = 500;

    private Thread recordThread, postThread;

    /**
     * Makes the bodies of Begin and End exclusive of each other. The sampling threads never take
     * this lock.
     */
    private final Lock lock = new ReentrantLock();


    /**
     * Idles in 100 ms steps until isVerify is set. While tracking, each pass samples everything,
     * posts, and then sleeps RECORD_DATA_INTERVAL. Otherwise, only every fifth 100 ms pass samples
     * memory, battery and temperature and posts. An interrupt is printed and the loop keeps going,
     * so the thread never exits.
     */
    private class InternalRecordRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (isVerify) {
                        if (isTracking) {
                            PermanentRecordDataByInterval();
                            RecordDataByInterval();
                            PostData();
                            Thread.sleep(XDPerfBridge.RECORD_DATA_INTERVAL);
                        } else {
                            if (PermanentCanUpdate()) {
                                PermanentRecordDataByInterval();
                                PostData();
                            }
                            Thread.sleep(100);
                        }
                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * While verified and tracking, it calls PostDataByInterval, which does its own 50 ms sleep.
     * Otherwise it polls every 100 ms, and like the record loop it survives interrupts.
     */
    private class InternalUpdateRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (isVerify && isTracking) {
                        PostDataByInterval();
                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static {
        // Runs once when the class loads. A load failure is logged instead of thrown, so the Java
        // side stays usable.
        try {
            System.loadLibrary("xdperf");
            nativeConnected = true;

        } catch (UnsatisfiedLinkError ule) {
            Log.e("XDPERF", "Failed to load XDPerf native dynamic library.\n" + ule);
            nativeConnected = false;
        }
    }

    private XDPerfBridge() {
    }

    /**
     * All helpers are created before the threads start, because both loops read them right away.
     */
    private XDPerfBridge(Context activityContext) {
        this.context = activityContext;
        deviceInfoHelper = new DeviceInfoHelper(activityContext);
        batteryHelper = new BatteryHelper(activityContext);
        cpuHelper = new CPUHelper(activityContext);
        gpuHelper = new GPUHelper(activityContext);
        memoryHelper = new MemoryHelper(activityContext);
        networkHelper = new NetworkHelper(activityContext);
        temperatureHelper = new TemperatureHelper(activityContext);

        isTracking = false;
        isVerify = false;
        elapsedTime = 0;

        android.util.Log.i(TAG, "XDPerfBridge initialized: RELEASE");
        android.util.Log.i(TAG, "XDPerfBridge KWSDK Version: 2.0.2");

        recordThread = new Thread(new InternalRecordRunnable());
        recordThread.start();

        postThread = new Thread(new InternalUpdateRunnable());
        postThread.start();
    }

    private void BeginTracking() {
        isTracking = true;
    }

    /**
     * Trace of the counter: the first call sees 0, returns true and leaves 1. Calls that see 1 to
     * 4 return false. The call that sees 5 resets to 0, increments to 1 and returns true. So it
     * returns true on calls 1, 6, 11 and so on.
     */
    private Boolean PermanentCanUpdate() {
        boolean canUpdate = false;
        if (recordDataCount % PERMANENT_RECORD_DATA_INTERVAL == 0) {
            canUpdate = true;
        }

        if (canUpdate) {
            recordDataCount = 0;
        }

        recordDataCount++;
        return canUpdate;
    }

    private void EndTracking() {
        isTracking = false;
    }

    /**
     * Decodes the Base64 argument and sets isVerify only when the result equals "frontend". It
     * never clears the flag, and it returns silently if called before Initialize.
     */
    public static void ForceQualify(String enable) {
        XDPerfBridge perfBridge = getInstance();
        if (perfBridge == null) {
            return;
        }

        String value = new String(Base64.decode(enable, Base64.DEFAULT));
        if (value.equals("frontend")) {
            perfBridge.isVerify = true;
        }
    }

    /**
     * This getter and the two after it return null until Initialize has created the instance.
     */
    public static CPUHelper GetCPUHelper() {
        XDPerfBridge perfBridge = getInstance();
        return perfBridge != null ? perfBridge.cpuHelper : null;
    }

    public static MemoryHelper GetMemoryHelper() {
        XDPerfBridge perfBridge = getInstance();
        return perfBridge != null ? perfBridge.memoryHelper : null;
    }

    public static NetworkHelper GetNetworkHelper() {
        XDPerfBridge perfBridge = getInstance();
        return perfBridge != null ? perfBridge.networkHelper : null;
    }

    @Keep
    public static void Initialize(Context activityContext) {
        // Only the first call creates the instance. Later calls are ignored, even with a different
        // context, and the original context stays in use.
        if (INSTANCE == null) {
            INSTANCE = new XDPerfBridge(activityContext);
        }
    }

    private void PermanentRecordData() {
        memoryHelper.run();
        batteryHelper.run();
        temperatureHelper.run();
    }

    private void PermanentRecordDataByInterval() throws InterruptedException {
        PermanentRecordData();
    }

    /**
     * Synchronized with AddGCCount, so an increment cannot land between the GC post and the reset.
     * Battery status, battery and CPU temperature, and thermal status are posted on every call,
     * and the rest only while tracking. For network, the first tracked call stores the baseline
     * and posts 0,0, and later calls post deltas: a baseline of 1000 sent bytes with a current
     * 1500 posts 500. A disabled direction posts 0.
     */
    private synchronized void PostData() {
        if (!nativeConnected) return;
        if (batteryHelper.CheckFeatureEnable(Enum_FeaturePower.STATUS))
            PostBatteryStatus(this.batteryHelper.GetBatteryState_());
        if (temperatureHelper.CheckFeatureEnable(Enum_FeatureTemperature.BATTERY))
            PostBatteryTemperature(this.temperatureHelper.GetBatteryTemperature_());
        if (temperatureHelper.CheckFeatureEnable(Enum_FeatureTemperature.CPU))
            PostCPUTemperature(this.temperatureHelper.GetCPUTemperature_());
        this.PostThermalStatus(this.temperatureHelper.GetThermalStatus_());
        if (isTracking) {
            this.PostGCCollectCount(gcCount);
            if (this.cpuHelper.CheckFeatureEnable(Enum_FeatureCPU.CPUUSAGE))
                this.PostCPUUsage(this.cpuHelper.GetCpuUsageByPs_());
            if (this.cpuHelper.CheckFeatureEnable(Enum_FeatureCPU.CPUFREQUENCIES))
                this.PostCPUFrequencies(this.cpuHelper.GetCPUsCurFreq_());
            if (this.batteryHelper.CheckFeatureEnable(Enum_FeaturePower.BATTERYLEVEL))
                this.PostBattery(this.batteryHelper.GetBatteryPercent_());
            if (this.batteryHelper.CheckFeatureEnable(Enum_FeaturePower.ELECTRICITY))
                this.PostBatteryElectricity(this.batteryHelper.GetBatteryCurrent_());
            if (this.batteryHelper.CheckFeatureEnable(Enum_FeaturePower.POWER))
                this.PostBatteryPower(this.batteryHelper.GetBatteryEnergy_());
            long networkSendBytes = networkHelper.GetNetworkSendBytes_();
            long networkRecvBytes = networkHelper.GetNetworkRecvBytes_();
            // A real reading of zero in both directions also looks like "no baseline", so the
            // baseline is captured again on the next call.
            if (originNetworkSendBytes == 0 && originNetworkRecvBytes == 0) {
                originNetworkSendBytes = networkSendBytes;
                originNetworkRecvBytes = networkRecvBytes;
                this.PostNetworkStats(0, 0);
            } else {
                this.PostNetworkStats(networkHelper.CheckFeatureEnable(Enum_FeatureNetwork.SEND) ? (networkSendBytes - originNetworkSendBytes) : 0,
                        networkHelper.CheckFeatureEnable(Enum_FeatureNetwork.RECEIVED) ? (networkRecvBytes - originNetworkRecvBytes) : 0);
            }
        }
        // Reset on every call, tracking or not, so each posted count covers only the time since
        // the previous post.
        gcCount = 0;
    }

    private void PostDataByInterval() throws InterruptedException {
        if (!nativeConnected) return;

        PostSecondStats();

        // This sleep sets the pace of the post thread.
        Thread.sleep(50);
    }

    /**
     * The GPU helper is queried here, before StatsHelper_Init reads its model for PostInit.
     */
    private void PreReportData() {
        this.gpuHelper.GetInfomation();
        ReportDeviceInfo(Build.BRAND, Build.MODEL, this.deviceInfoHelper.GetDeviceName(), this.getAndroidVersion(), this.getApiLevelVersion());
    }

    private void RecordData() {
        cpuHelper.run();
        networkHelper.run();
    }

    private void RecordDataByInterval() throws InterruptedException {
        RecordData();
    }

    /**
     * Sends data that does not change during a session. It is called once, after native Init
     * succeeds.
     */
    private void ReportData() {
        this.ReportPackageInfo(
                deviceInfoHelper.GetPackageVersionName(),
                deviceInfoHelper.GetPackageVersionCode()
        );

        this.ReportDeviceMemory(memoryHelper.GetTotalRam_(),
                memoryHelper.GetInternalTotalStorage_(),
                memoryHelper.GetInternalAvailableStorage_()
        );

        this.ReportCpuInfo(
                Build.CPU_ABI, cpuHelper.cpuMaxFreqs
        );

        this.ReportNetworkType(deviceInfoHelper.GetNetworkType());
        this.ReportNetworkProvider(deviceInfoHelper.GetNetworkProvider());
        this.ReportArea(deviceInfoHelper.GetArea());
        this.ReportRom(deviceInfoHelper.GetRom());
        this.ReportUpTime(deviceInfoHelper.GetStartTime());
        this.ReportGuid(deviceInfoHelper.GetGuid());
        this.ReportGpuInfoFromOs(this.gpuHelper.GetGpuVendor());
    }

    private void SetVerify(boolean isVerify) {
        this.isVerify = isVerify;
    }

    /**
     * Ignored before verification or while already tracking. It clears the GC count, the network
     * baseline and the network helper before tracking starts, so the first tracked post captures a
     * new baseline. It then opens a native session named by tag and reports a random id.
     */
    @Keep
    public static void StatsHelper_Begin(String tag) {
        XDPerfBridge perfBridge = getInstance();
        if (perfBridge == null || !perfBridge.isVerify || perfBridge.isTracking)
            return;
        perfBridge.lock.lock();
        try {
            perfBridge.gcCount = 0;
            perfBridge.originNetworkSendBytes = 0;
            perfBridge.originNetworkRecvBytes = 0;
            perfBridge.networkHelper.Clear();
            perfBridge.BeginTracking();
            if (nativeConnected) {
                Begin(tag);
                ReportUuid(XDPerfUtils.uuid_random_generator());
            }
        } finally {
            perfBridge.lock.unlock();
        }
    }

    /**
     * Ignored unless verified and tracking. It clears tracking before ending the native session,
     * so the loops stop sampling and posting the tracked metrics.
     */
    @Keep
    public static void StatsHelper_End() {
        XDPerfBridge perfBridge = getInstance();
        if (perfBridge == null || !perfBridge.isVerify || !perfBridge.isTracking)
            return;
        perfBridge.lock.lock();
        try {
            perfBridge.EndTracking();
            if (nativeConnected) {
                End();
            }
        } finally {
            perfBridge.lock.unlock();
        }
    }

    /**
     * Each value goes to that helper's SetFeatureEnable. The CheckFeatureEnable calls in PostData
     * and the helpers consult these flags.
     */
    @Keep
    public static void StatsHelper_FeatureEnable(long cpu,
                                                 long gpu,
                                                 long memory,
                                                 long temperature,
                                                 long battery,
                                                 long network,
                                                 long fps) {
        XDPerfBridge perfBridge = getInstance();
        if (perfBridge == null)
            return;

        perfBridge.cpuHelper.SetFeatureEnable(cpu);
        perfBridge.memoryHelper.SetFeatureEnable(memory);
        perfBridge.temperatureHelper.SetFeatureEnable(temperature);
        perfBridge.batteryHelper.SetFeatureEnable(battery);
        perfBridge.networkHelper.SetFeatureEnable(network);
    }

    /**
     * Runs on a new thread. It does nothing without the library or before Initialize. isVerify is
     * set right after PostInit, so the sampling loops start posting while ReportData and the
     * sensor search are still running. CPU temperature posts 0 until the search sets a path.
     */
    @Keep
    public static void StatsHelper_Init(final String uid, final String appKey, final String projectId, final String graphicApi, final String outputPath) {
        if (!nativeConnected)
            return;
        new Thread() {
            @Override
            public void run() {
                XDPerfBridge perfBridge = getInstance();
                if (perfBridge == null)
                    return;
                Boolean result = Init(appKey, projectId, perfBridge.context.getPackageName(), Build.BRAND + " " + Build.MODEL);
                if (result) {
                    perfBridge.PreReportData();
                    PostInit(uid,
                            outputPath,
                            perfBridge.gpuHelper.GetGpuModel(),
                            graphicApi,
                            perfBridge.getAndroidVersion(),
                            perfBridge.getDeviceId()
                    );
                    perfBridge.SetVerify(result);
                    perfBridge.ReportData();
                    perfBridge.temperatureHelper.GetCorrectCPUTemperatureSensorPath();
                }
            }
        }.start();
    }

    /**
     * Adds up frame durations. Each time the total reaches 1.0 it posts data and subtracts 1.0,
     * keeping the remainder: 0.6 + 0.6 = 1.2 posts once and leaves 0.2.
     */
    @Deprecated
    public void _PostFrame(float duration) {
        if (nativeConnected && isTracking) {
            PostFrame(duration);
            elapsedTime += duration;
            if (elapsedTime >= POST_DATA_INTERVAL) {
                PostData();
                elapsedTime -= POST_DATA_INTERVAL;
            }
        }
    }

    /**
     * Synchronized on the same monitor as PostData, so it cannot interleave with the reset there.
     */
    public synchronized void AddGCCount() {
        gcCount++;
    }

    public static XDPerfBridge getInstance() {
        return INSTANCE;
    }

    /**
     * The native methods below are bound to the xdperf library from the static block. They are
     * called only while nativeConnected is true.
     */
    private static native boolean Init(String projectId, String secret, String appName, String deviceModel);

    private static native void Begin(String buildName);

    private static native void End();

    @Deprecated
    private static native void PostFrame(float duration);

    private static native void ReportDeviceInfo(String brand, String model, String deviceName, String androidVersion, String apiLevel);

    private static native void PostInit(String uid, String outputPath, String gpuModel, String graphicApi, String androidVersion, String deviceId);

    private static native void PostGPUTime(float m1);

    private static native void PostBatteryTemperature(float temperature);

    private static native void PostBatteryStatus(int status);

    private static native void PostCPUUsage(float usage);

    private static native void PostCPUTemperature(float temperature);

    private static native void PostCPUFrequencies(float[] frequencies);

    private static native void PostBattery(float percent);

    private static native void PostBatteryElectricity(float current);

    private static native void PostBatteryPower(float energy);

    private static native void PostNetworkStats(long sendBytes, long recvBytes);

    private static native void PostPss(float m1);

    private static native void PostJavaPss(float m1);

    private static native void PostRss(float m1);

    private static native void PostUss(float m1);

    private static native void PostSwappedMemory(float m1);

    private static native void PostGCCollectCount(byte gcCount);

    private static native void PostSecondStats();

    public native static void GetMemInfo(long[] memInfo);

    private static native void PostThermalStatus(int status);

    @Deprecated
    private static native void ReportSystemInfo(String m1, String m2, String m3, float m4, float m5, float m6, String m7, String m8, String m9, float[] m10, String m11, String m12, String m13, float m14);

    private static native void ReportCpuInfo(String abi, float[] maxFreqs);

    private static native void ReportDeviceMemory(float totalRam, float totalStorage, float availableStorage);

    private static native void ReportArea(String area);

    private static native void ReportRom(String rom);

    private static native void ReportUpTime(long startTime);

    private static native void ReportGuid(String guid);

    private static native void ReportPackageInfo(String versionName, String versionCode);

    private static native void ReportProcessorName(String m1);

    private static native void ReportNetworkType(String networkType);

    private static native void ReportNetworkProvider(String networkProvider);

    private static native void ReportGpuInfoFromOs(String vendor);

    private static native void ReportUuid(String uuid);

    public static native void PostScreenShot(long m1, String m2);

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getApiLevelVersion() {
        return "Android SDK " + Build.VERSION.SDK_INT;
    }

    /**
     * Always returns an empty string, and that is what PostInit receives as the device id.
     */
    private String getDeviceId() {
        String deviceId = "";
        return deviceId;
    }

    private String getFingerprint() {
        return Build.FINGERPRINT;
    }

    private String getHost() {
        return Build.HOST;
    }

    private String getProductName() {
        return Build.PRODUCT;
    }

}
