package com.xd.example;

import android.app.Activity;
import android.os.Looper;
import android.system.OsConstants;

import com.pellavo.androidstatshelper.BatteryHelper;
import com.pellavo.androidstatshelper.CPUHelper;
import com.pellavo.androidstatshelper.Enum_FeatureCPU;
import com.pellavo.androidstatshelper.Enum_FeatureMemory;
import com.pellavo.androidstatshelper.Enum_FeatureNetwork;
import com.pellavo.androidstatshelper.Enum_FeaturePower;
import com.pellavo.androidstatshelper.Enum_FeatureTemperature;
import com.pellavo.androidstatshelper.MemoryHelper;
import com.pellavo.androidstatshelper.NetworkHelper;
import com.pellavo.androidstatshelper.TemperatureHelper;
import com.pellavo.androidstatshelper.XDPerfBridge;

import org.robolectric.shadows.ShadowOs;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device statistics (com.pellavo XDPerfBridge), called as the Unreal game calls them. The game's
 * native library libxdperf is absent: under Robolectric its calls return their defaults, so the
 * verification in StatsHelper_Init refuses and tracking never starts.
 */
public final class PerfJobs {

    private PerfJobs() {
    }

    /**
     * Initialize, StatsHelper_Init, then Begin and End. -Dargs='uid,appKey,projectId,graphicApi,outputPath'
     */
    public static void perfInit(String args) throws Exception {
        String[] a = (args.isEmpty() ? "user1,appkey,project1,OpenGLES3,/sdcard/xdperf" : args).split(",", -1);
        initialize();
        XDPerfBridge.StatsHelper_Init(a[0], a[1], a[2], a[3], a[4]);
        Thread.sleep(300);
        Host.result("after StatsHelper_Init", "verified=" + field("isVerify"));
        XDPerfBridge.StatsHelper_Begin("level1");
        Thread.sleep(600);
        Host.result("after StatsHelper_Begin", "verified=" + field("isVerify"), "tracking=" + field("isTracking"),
                "sampled network=" + XDPerfBridge.GetNetworkHelper().GetNetworkSendBytes_());
        XDPerfBridge.StatsHelper_End();
        Host.result("after StatsHelper_End", "tracking=" + field("isTracking"));
    }

    /** The helpers' readings, taken as the sampling thread takes them. -Dargs='' */
    public static void perfReadings(String args) throws Exception {
        initialize();
        CPUHelper cpu = XDPerfBridge.GetCPUHelper();
        MemoryHelper memory = XDPerfBridge.GetMemoryHelper();
        NetworkHelper network = XDPerfBridge.GetNetworkHelper();
        busyFor(1100);
        cpu.run();
        network.run();
        Host.result("GetCPUHelper", "cores=" + cpu.GetNumCores_(), "usage%=" + cpu.GetCpuUsageByPs_(),
                "curMHz=" + Arrays.toString(cpu.GetCPUsCurFreq_()), "maxMHz=" + Arrays.toString(cpu.GetCPUsMaxFreq_()));
        Host.result("GetMemoryHelper", "totalRamMB=" + memory.GetTotalRam_(), "availableRamMB=" + memory.GetAvailableRam_(),
                "storageMB=" + memory.GetInternalAvailableStorage_() + "/" + memory.GetInternalTotalStorage_());
        Host.result("GetNetworkHelper", "sent=" + network.GetNetworkSendBytes_(), "received=" + network.GetNetworkRecvBytes_());
    }

    /**
     * StatsHelper_FeatureEnable with the game's masks (a set bit turns a feature off), then which
     * features each helper samples. -Dargs='cpu,gpu,memory,temperature,battery,network,fps' e.g. '2,0,3,0,8,1,0'
     */
    public static void perfFeatureEnable(String args) throws Exception {
        long[] m = Arrays.stream((args.isEmpty() ? "2,0,3,0,8,1,0" : args).split(",")).mapToLong(Long::parseLong).toArray();
        initialize();
        XDPerfBridge.StatsHelper_FeatureEnable(m[0], m[1], m[2], m[3], m[4], m[5], m[6]);
        CPUHelper cpu = XDPerfBridge.GetCPUHelper();
        MemoryHelper memory = XDPerfBridge.GetMemoryHelper();
        NetworkHelper network = XDPerfBridge.GetNetworkHelper();
        Host.result("cpu", "CPUUSAGE=" + cpu.CheckFeatureEnable(Enum_FeatureCPU.CPUUSAGE),
                "CPUFREQUENCIES=" + cpu.CheckFeatureEnable(Enum_FeatureCPU.CPUFREQUENCIES));
        Host.result("memory", "PSS=" + memory.CheckFeatureEnable(Enum_FeatureMemory.PSS),
                "USS=" + memory.CheckFeatureEnable(Enum_FeatureMemory.USS), "RSS=" + memory.CheckFeatureEnable(Enum_FeatureMemory.RSS),
                "SWAP=" + memory.CheckFeatureEnable(Enum_FeatureMemory.SWAP), "JAVAPSS=" + memory.CheckFeatureEnable(Enum_FeatureMemory.JAVAPSS));
        TemperatureHelper temperature = (TemperatureHelper) field("temperatureHelper");
        BatteryHelper battery = (BatteryHelper) field("batteryHelper");
        Host.result("temperature", "BATTERY=" + temperature.CheckFeatureEnable(Enum_FeatureTemperature.BATTERY),
                "CPU=" + temperature.CheckFeatureEnable(Enum_FeatureTemperature.CPU));
        Host.result("battery", "BATTERYLEVEL=" + battery.CheckFeatureEnable(Enum_FeaturePower.BATTERYLEVEL),
                "ELECTRICITY=" + battery.CheckFeatureEnable(Enum_FeaturePower.ELECTRICITY),
                "POWER=" + battery.CheckFeatureEnable(Enum_FeaturePower.POWER),
                "STATUS=" + battery.CheckFeatureEnable(Enum_FeaturePower.STATUS));
        network.Clear();
        network.run();
        Host.result("network", "SEND=" + network.CheckFeatureEnable(Enum_FeatureNetwork.SEND),
                "RECEIVED=" + network.CheckFeatureEnable(Enum_FeatureNetwork.RECEIVED),
                "sampled sent=" + network.GetNetworkSendBytes_(), "sampled received=" + network.GetNetworkRecvBytes_());
    }

    /**
     * XDPerfBridge.Initialize on the game's Activity. The device's part: this process's pid, so
     * /proc/PID is this JVM's, the kernel's clock tick, and a device that has been up a while
     * (Robolectric's clock starts at 0.1 s).
     */
    public static void initialize() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowOs.setSysconfValue(OsConstants._SC_CLK_TCK, 100);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        XDPerfBridge.Initialize(Host.activity(Activity.class));
    }

    /**
     * Works this thread for ms of CPU time, and lets the device's clock (Robolectric's, which
     * stands still otherwise) run as long.
     */
    public static void busyFor(long ms) {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long start = threads.getCurrentThreadCpuTime();
        double x = 0;
        while (threads.getCurrentThreadCpuTime() - start < ms * 1_000_000L) x += Math.sqrt(x + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Object field(String name) throws Exception {
        Field f = XDPerfBridge.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(XDPerfBridge.getInstance());
    }
}
