/*
 * Drives the performance bridge's static entry points as a game would and checks the helpers it
 * hands out. Without the native library, initialization is refused, so neither tracking nor
 * sampling begins. The helpers still read CPU and memory figures from /proc, and the masks passed
 * to StatsHelper_FeatureEnable decide which readings each helper takes.
 */
package com.pellavo.androidstatshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xd.example.PerfJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * XDPerf as the Unreal game drives it. libxdperf is absent, so its calls give their defaults and
 * the verification refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class XDPerfBridgeTest {

    @Before
    public void setUp() {
        PerfJobs.initialize();
        // Sets every mask back to zero, so masks set by one test don't carry into the next.
        XDPerfBridge.StatsHelper_FeatureEnable(0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Reads a private field of the bridge singleton by reflection.
     */
    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = XDPerfBridge.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(XDPerfBridge.getInstance());
    }

    @Test
    public void initIsRefusedWithoutTheNativeLibrarySoBeginStartsNoTracking() throws Exception {
        XDPerfBridge.StatsHelper_Init("user1", "appkey", "project1", "OpenGLES3", "/sdcard/xdperf");
        // The sleeps give background initialization, and any sampling thread, time to run before
        // the fields are read.
        Thread.sleep(300);
        XDPerfBridge.StatsHelper_Begin("level1");
        Thread.sleep(400);

        assertEquals(false, field("isVerify"));
        assertEquals(false, field("isTracking"));
        // The sampling thread never ran the network helper (a sample would read -1 here).
        assertEquals(0, XDPerfBridge.GetNetworkHelper().GetNetworkSendBytes_());
    }

    @Test
    public void helperReadingsComeFromProc() throws Exception {
        long memTotalKb;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = r.readLine();
            // Strips every non-digit from the first line, the MemTotal entry; for example,
            // "MemTotal: 2048000 kB" gives 2048000.
            memTotalKb = Long.parseLong(line.replaceAll("\\D+", ""));
        }
        MemoryHelper memory = XDPerfBridge.GetMemoryHelper();
        // The helper reports megabytes, so 2048000 / 1024 = 2000, compared with zero tolerance.
        assertEquals(memTotalKb / 1024, memory.GetTotalRam_(), 0f);
        long available = memory.GetAvailableRam_();
        assertTrue(available > 0 && available <= memTotalKb / 1024);

        CPUHelper cpu = XDPerfBridge.GetCPUHelper();
        // A busy spell of over a second before run() gives the CPU sample some load to measure.
        PerfJobs.busyFor(1100);
        cpu.run();
        // The helper may count more cores than the JVM reports as available, but never fewer.
        assertTrue(cpu.GetNumCores_() >= Runtime.getRuntime().availableProcessors());
        assertTrue("usage " + cpu.GetCpuUsageByPs_(), cpu.GetCpuUsageByPs_() > 0);
    }

    @Test
    public void featureMasksTurnOffTheirBitsInEachHelper() {
        // Under these masks the asserts expect CPU usage and RSS to stay enabled, while CPU
        // frequencies and USS are turned off.
        XDPerfBridge.StatsHelper_FeatureEnable(2, 0, 3, 0, 8, 1, 0);
        CPUHelper cpu = XDPerfBridge.GetCPUHelper();
        MemoryHelper memory = XDPerfBridge.GetMemoryHelper();
        NetworkHelper network = XDPerfBridge.GetNetworkHelper();
        assertTrue(cpu.CheckFeatureEnable(Enum_FeatureCPU.CPUUSAGE));
        assertFalse(cpu.CheckFeatureEnable(Enum_FeatureCPU.CPUFREQUENCIES));
        assertFalse(memory.CheckFeatureEnable(Enum_FeatureMemory.USS));
        assertTrue(memory.CheckFeatureEnable(Enum_FeatureMemory.RSS));

        // After a clear and a run under these masks, send reads 0 and receive reads -1.
        network.Clear();
        network.run();
        assertEquals(0, network.GetNetworkSendBytes_());
        assertEquals(-1, network.GetNetworkRecvBytes_());

        // With all masks back at zero, the next run leaves send at -1.
        XDPerfBridge.StatsHelper_FeatureEnable(0, 0, 0, 0, 0, 0, 0);
        network.run();
        assertEquals(-1, network.GetNetworkSendBytes_());
    }
}
