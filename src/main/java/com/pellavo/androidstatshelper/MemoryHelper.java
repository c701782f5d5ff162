/*
 * Reports memory and storage figures for the device and the current process. Device RAM comes from
 * /proc/meminfo, with ActivityManager as the fallback, and storage comes from StatFs on the data
 * directory. Per-process PSS, USS, RSS, swap and Java-heap PSS are sampled only when run()
 * executes, and only for features enabled through BaseHelper's CheckFeatureEnable. The matching
 * getters just return the last sampled values, which stay 0 until the first successful run. On API
 * Q and newer, a native bridge fills MemoryInfoSmaps.outArray, and run() combines those numbers
 * with the graphics figure from Debug.MemoryInfo.
 */
package com.pellavo.androidstatshelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MemoryHelper extends BaseHelper {
    private final String TAG = "[Info] MemoryHelper";

    /**
     * Set to Environment.getDataDirectory() and used as the StatFs target by both internal-storage
     * getters.
     */
    private File internalPath;
    ActivityManager activityManager;
    ActivityManager.MemoryInfo amMemoryInfo;

    private Context context;
    private boolean oneStorage;
    private File externalPath;

    private MemoryInfoSmaps memoryInfoSmaps;

    /**
     * Written only by run() and read by the GetCurrentProcess*_ getters. Values a run does not
     * update keep their previous value.
     */
    long totalUss;
    long totalPss;
    long totalRss;
    int myProcessID;
    int javaPss;
    long swap;

    public MemoryHelper(Context context) {
        totalUss = 0;
        totalPss = 0;
        totalRss = 0;
        javaPss = 0;
        swap = 0;
        memoryInfoSmaps = new MemoryInfoSmaps();
        amMemoryInfo = new ActivityManager.MemoryInfo();
        this.context = context;
        activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        internalPath = Environment.getDataDirectory();
        oneStorage = false;
        // The pid is captured once, and run() samples this pid on every call.
        myProcessID = android.os.Process.myPid();
    }

    // Reads the first (total) or third (available) line of /proc/meminfo, in kB.
    private long getMemoryInfo(Boolean isTotal) {
        long result = -1;
        RandomAccessFile reader = null;

        // A missing or short file leaves info null after the loop, which getMemoryValueFromString
        // turns into -1.
        int lineNumber = isTotal ? 1 : 3;
        String info = null;

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            for (int l = 0; l < lineNumber; l++) {
                info = reader.readLine();
            }
            result = getMemoryValueFromString(info);
        } catch (IOException e) {
            result = -1;
            Log.d(TAG, "Error while reading memory info");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "Error closing RandomAccessFile");
            }
        }
        return result;
    }

    private long getMemoryValueFromString(String info) {
        if (info == null) {
            return -1;
        }
        info = info.trim();
        // Takes the text between the colon and the last space, e.g. "MemTotal:  3809036 kB" gives
        // 3809036. A line with no space or a non-numeric field throws, and only the public
        // callers' catch blocks handle that.
        return Long.parseLong(info.substring(info.indexOf(":") + 1, info.lastIndexOf(" ")).trim());
    }

    /**
     * kB from the third /proc/meminfo line divided by 1024, so MB, e.g. 2,097,152 kB -> 2048.
     * When /proc/meminfo cannot be read, ActivityManager's available bytes, in MB.
     */
    public long GetAvailableRam_() {
        long availableRam = -1;
        try {
            // The call only reaches the division when it returns normally. If parsing throws,
            // availableRam stays -1 and that is returned.
            if ((availableRam = getMemoryInfo(false)) != -1) {
                return availableRam / 1024;
            }
            activityManager.getMemoryInfo(amMemoryInfo);
            // The fallback works in bytes, so it divides by 1024 twice; a failure here also leaves
            // -1.
            availableRam = amMemoryInfo.availMem / 1024 / 1024;
        } catch (Exception ex) {
            Log.d(TAG, "GetAvailableRam_: Can not get ram available space from ActivityManager.MemoryInfo with Error:" +
                    ex.getMessage());
        }
        return availableRam;
    }

    /**
     * PSS figures are only as fresh as the last run(); before any run, these getters return 0.
     */
    public long GetCurrentProcessJavaPss_() {
        return javaPss;
    }

    public long GetCurrentProcessPss_() {
        return totalPss;
    }

    public long GetCurrentProcessRss_() {
        return totalRss;
    }

    public long GetCurrentProcessSwap_() {
        return swap;
    }

    public long GetCurrentProcessUss_() {
        return totalUss;
    }

    public float GetInternalAvailableStorage_() {
        float availableStorage = -1;
        try {
            StatFs internalStatFs = new StatFs(internalPath.getAbsolutePath());
            long blockSize = internalStatFs.getBlockSizeLong();
            long availableBlocks = internalStatFs.getAvailableBlocksLong();
            // The byte count is computed as a long and then scaled to MB, e.g. 4096-byte blocks ×
            // 262144 blocks gives 1024.0. Any StatFs failure returns -1.
            availableStorage = blockSize * availableBlocks / 1024.0f / 1024.0f;
        } catch (Exception ex) {
            Log.d(TAG, "GetInternalAvailableStorage_: Can not get internal available space from" + internalPath +
                    " with Error:" + ex.getMessage());
        }
        return availableStorage;
    }

    public float GetInternalTotalStorage_() {
        float totalStorage = -1;
        try {
            StatFs internalStatFs = new StatFs(internalPath.getAbsolutePath());
            long blockSize = internalStatFs.getBlockSizeLong();
            long blockCount = internalStatFs.getBlockCountLong();
            totalStorage = blockSize * blockCount / 1024.0f / 1024.0f;
        } catch (Exception ex) {
            Log.d(TAG, "GetInternalTotalStorage_: Can not get internal total space from" + internalPath +
                    " with Error:" + ex.getMessage());
        }
        return totalStorage;
    }

    public int GetProcessId_() {
        return myProcessID;
    }

    // Not implemented; always 0.
    public long GetTotalPss_() {
        return 0;
    }

    /**
     * MB from the first /proc/meminfo line using integer division, e.g. 3,809,036 kB -> 3719.
     * When /proc/meminfo cannot be read, ActivityManager's total bytes, in MB.
     */
    public float GetTotalRam_() {
        long totalRam = -1;
        try {
            if ((totalRam = getMemoryInfo(true)) != -1) {
                // The division is integer division on kB before the value is widened to float, so
                // fractions of a MB are dropped. The ActivityManager fallback below keeps the
                // fraction.
                return totalRam / 1024;
            }
            activityManager.getMemoryInfo(amMemoryInfo);
            return amMemoryInfo.totalMem / 1024.0f / 1024.0f;
        } catch (Exception ex) {
            Log.d(TAG, "GetTotalRam_: Can not get ram total space from ActivityManager.MemoryInfo with Error:" +
                    ex.getMessage());
        }
        // Reached only when the fallback throws; that returns -1 after the first read failed.
        return totalRam;
    }

    // Samples the enabled memory stats of the current process.
    @Override
    public void run() {
        // Any exception or native link failure in this block is silently swallowed, which leaves
        // every field at its previous value.
        try {
            if (CheckFeatureEnable(Enum_FeatureMemory.PSS) || CheckFeatureEnable(Enum_FeatureMemory.USS) ||
                    CheckFeatureEnable(Enum_FeatureMemory.RSS) || CheckFeatureEnable(Enum_FeatureMemory.SWAP) ||
                    CheckFeatureEnable(Enum_FeatureMemory.JAVAPSS)) // REVIEW: See if we need a separate if check for
                                                                    // memory.
            {
                Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[] { myProcessID });
                // With no entry for the pid, nothing is updated for this run.
                if (infos.length <= 0) {
                    Log.d(TAG, "activityManager.getProcessMemoryInfo(int[]): infos.length <= 0");
                    return;
                }

                if (CheckFeatureEnable(Enum_FeatureMemory.PSS) || CheckFeatureEnable(Enum_FeatureMemory.USS) ||
                        CheckFeatureEnable(Enum_FeatureMemory.RSS)) {
                    // On Q and newer, the native figures replace the Debug.MemoryInfo totals. The
                    // graphics memory is added and the GL device part is subtracted so it is not
                    // counted twice. For example, rss 100000 + graphics 20000 − gl 5000 gives
                    // 115000. These totals are only written when the native RSS is positive.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        XDPerfBridge.GetMemInfo(memoryInfoSmaps.outArray);
                        // If the "summary.graphics" stat is missing, parsing throws, and the whole
                        // sample is abandoned by the outer catch.
                        long gpuMem = Long.parseLong(infos[0].getMemoryStat("summary.graphics"));
                        if (memoryInfoSmaps.GetRss() > 0) {
                            totalRss = memoryInfoSmaps.GetRss() + gpuMem - memoryInfoSmaps.GetGLDev();
                            totalPss = memoryInfoSmaps.GetPss() + gpuMem - memoryInfoSmaps.GetGLDev();
                            totalUss = memoryInfoSmaps.GetUss() + gpuMem - memoryInfoSmaps.GetGLDev();
                        }
                    } else {
                        // Before Q, USS is the process's private dirty plus private clean memory,
                        // and RSS is not updated.
                        totalUss = infos[0].getTotalPrivateDirty() + infos[0].getTotalPrivateClean();
                        totalPss = infos[0].getTotalPss();
                    }
                }

                if (CheckFeatureEnable(Enum_FeatureMemory.JAVAPSS)) {
                    String heapTotalPss = infos[0].getMemoryStat("summary.java-heap");
                    // A missing java-heap stat resets javaPss to 0 rather than keeping the old
                    // value.
                    if (heapTotalPss != null) {
                        javaPss = Integer.parseInt(heapTotalPss);
                    } else {
                        javaPss = 0;
                    }
                }

                if (CheckFeatureEnable(Enum_FeatureMemory.SWAP)) {
                    swap = infos[0].getTotalSwappablePss();
                }
            }
        } catch (Exception | UnsatisfiedLinkError e) {
        }
    }

    /**
     * Holds the five values the native call writes, in the order given by the OFFSET constants.
     * Each getter reads the fixed index that matches its constant.
     */
    class MemoryInfoSmaps {
        public static final int OFFSET_RSS = 0;
        public static final int OFFSET_PSS = 1;
        public static final int OFFSET_USS = 2;
        public static final int OFFSET_SWAP_PSS = 3;
        public static final int OFFSET_GL_DEV = 4;
        /**
         * Passed by reference to XDPerfBridge.GetMemInfo in run(), which fills it in place, so the
         * getters read whatever the latest call wrote.
         */
        long[] outArray = new long[5];

        public long GetGLDev() {
            return outArray[4];
        }

        public long GetPss() {
            return outArray[1];
        }

        public long GetRss() {
            return outArray[0];
        }

        public long GetSwapPss() {
            return outArray[3];
        }

        public long GetUss() { return outArray[2]; }

    }
}
