/*
 * Samples CPU data for this process and device: core count, per-core current and maximum frequency
 * from sysfs, and process CPU usage from /proc/<pid>/stat with a ps command as fallback. The
 * constructor counts cores, sizes the frequency arrays, reads the frequencies and takes a first
 * /proc sample. Each run() then refreshes current frequencies and usage when CheckFeatureEnable
 * allows and stores the results in fields that the Get..._ accessors return. Both usage
 * calculations keep the previous sample in fields, so their results depend on how often and in
 * what order they are called.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Pattern;

public class CPUHelper extends BaseHelper{
    private final String TAG = "[Info] CPUHelper";
    /**
     * Marks a frequency that could not be read or was not positive.
     */
    int DEVICEINFO_UNKNOWN = -1;
    int numCores;
    float cpuUsage;
    float cpuUsageProc;
    float[] cpuCurFreqs;  //current frequency of each cpu core in MHz
    float[] cpuMaxFreqs;  //frequency (max or rated) of each cpu core, -1 means invalid value.
    /**
     * The previous ps sample, as CPU time and elapsed time in seconds. A zero in either field
     * means no baseline has been taken yet.
     */
    float lastCPUCosumedTime = (float) 0.0;
    float lastElapsedTime = (float) 0.0;
    float lastCPUPercent = (float) 0.0;

    /**
     * The previous /proc sample: CPU time in clock ticks and uptime in seconds from
     * elapsedRealtime. It also keeps the last computed rate, which is returned while samples are
     * under one second apart.
     */
    float lastCPUCosumedTimeProc = (float) 0.0;
    float lastUpTimeProc = (float) 0.0;
    float lastCpuPercentProc = (float) 0.0;
    /**
     * Clock ticks per second from sysconf. getCpuUsageByProcStat computes nothing while this is
     * zero.
     */
    long jiffyHz = 0;
    Context context;
    public CPUHelper(Context context) {
        this.context = context;
        jiffyHz = (Os.sysconf(OsConstants._SC_CLK_TCK));
        numCores = getNumCores();
        // Both arrays are sized by numCores and must exist before the frequency reads below index
        // into them.
        cpuCurFreqs = new float[numCores];
        cpuMaxFreqs = new float[numCores];

        getCPUsMaxFreq();
        getCPUsCurFreq();
        // Takes a first /proc sample so the first run() measures the change since construction
        // rather than since boot.
        getCpuUsageByProcStat();
    }

    public int GetNumCores_() {
        return this.numCores;
    }

    /**
     * Returns the live array, so the caller sees later updates and any change the caller makes
     * alters this helper's data.
     */
    public float[] GetCPUsCurFreq_() {
        return this.cpuCurFreqs;
    }

    public float[] GetCPUsMaxFreq_() {
        return this.cpuMaxFreqs;
    }

    public float GetCpuUsageByPs_() {
        return this.cpuUsage;
    }

    public float GetCpuUsageByProc_() {
        return cpuUsageProc;
    }

    /**
     * For example, "00:01:16.00" gives 0*3600 + 60 + 16 = 76, "03:44" gives 224 and "5" gives 5.
     * Four or more parts give 0. An empty or non-numeric part throws NumberFormatException.
     */
    private float parseTimeStrToSecond(String time) {
        // allow one of xx:xx:xx, xx:xx, xx
        String[] splitted = time.split(":");

        if (splitted.length == 3) {
            return Float.parseFloat(splitted[0]) * 3600
                    + Float.parseFloat(splitted[1]) * 60
                    + Float.parseFloat(splitted[2]);
        } else if (splitted.length == 2) {
            return Float.parseFloat(splitted[0]) * 60 + Float.parseFloat(splitted[1]);
        } else if (splitted.length == 1) {
            return Float.parseFloat(splitted[0]);
        }
        return (float) 0.0;
    }

    private float[] getCPUConsumedTimeAndProcessElapsedTime() {
        int pid = android.os.Process.myPid();
        // Asks ps for this process's cumulative CPU time (TIME+) and elapsed time (etime).
        String psCommand = String.format(Locale.ENGLISH, "%s -p %d -o TIME+,etime", "ps", pid);
        CommandRunner psRunner = new CommandRunner(psCommand);
        String psRet = psRunner.Exec();

        String[] lines = psRet.split("\n");
        // Exactly two lines are accepted: the column header and this process's row. Any other
        // shape returns null.
        if (lines.length == 2) {
            // the second line contains the result
            String line = lines[1];
            line = line.trim();
            // EXAMPLE: 00:01:16.00 00:03:44
            // instead of trying to specify the format (ex. with a space), use multiple space split
            String[] splitted = line.split("\\s+");
            if (splitted.length == 2) {
                float psCPUCosumedTime = parseTimeStrToSecond(splitted[0].trim());
                float psElapsedTime = parseTimeStrToSecond(splitted[1].trim());
                Log.d(TAG, "Consumed time: " + Float.toString(psCPUCosumedTime));
                Log.d(TAG, "Elapsed time: " + Float.toString(psElapsedTime));
                return new float[] {psCPUCosumedTime, psElapsedTime};
            }
        }
        // A null result makes getCPUUsageByPs return 0 without touching its baseline.
        return null;
    }

    private float getCPUUsageByPs() {
        //representing the current CPU usage as percentage
        float[] psVals = getCPUConsumedTimeAndProcessElapsedTime();
        if (psVals != null && psVals.length == 2) {
            // calculate
            float currentCPUCosumedTime = psVals[0];
            float currentElapsedTime = psVals[1];
            // The first valid sample only stores the baseline and then falls through to return 0.
            if (lastCPUCosumedTime == 0.0 || lastElapsedTime == 0.0) {
                // initialize the variables for usage calculation with the first output
                lastCPUCosumedTime = currentCPUCosumedTime;
                lastElapsedTime = currentElapsedTime;
            } else {
                // run getCPUUsageByPs() every second to get sensible results
                if (currentElapsedTime == lastElapsedTime) {
                    // When elapsed time has not changed since the last sample, it is pushed
                    // forward by XDPerfBridge.RECORD_DATA_INTERVAL / 1000 so the division below is
                    // not by zero.
                    currentElapsedTime += XDPerfBridge.RECORD_DATA_INTERVAL / 1000.f;
                }

                // For example, 76 s CPU at 224 s elapsed followed by 77.5 s at 226 s gives 1.5 / 2
                // * 100 = 75.
                lastCPUPercent = ((currentCPUCosumedTime - lastCPUCosumedTime)
                        / (currentElapsedTime - lastElapsedTime))
                    * 100;

                lastCPUCosumedTime = currentCPUCosumedTime;
                lastElapsedTime = currentElapsedTime;
                return lastCPUPercent;
            }
        }
        return 0.0f;
    }

    private float[] getCPUsCurFreq() {
        try {
            for (int i = 0; i < numCores; i++) {
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
                String curFreqPath = path + "scaling_cur_freq";
                int rst = getCpuFreqMHz(curFreqPath);
                // A failed read (-1) keeps the core's previous value, which stays 0 until a read
                // succeeds. A parse error jumps to the catch and leaves the remaining cores
                // unchanged.
                if (rst > 0){
                    // first reading attempt succeeds
                    cpuCurFreqs[i] = rst;
                }
            }
            return cpuCurFreqs;
        } catch (Exception e) {
            Log.d(
                    TAG,
                    "GetCPUsCurFreq: cannot get cpu current frequency with Error" + e.getMessage());
            return cpuCurFreqs;
        }
    }

    private float[] getCPUsMaxFreq() {
        try {
            for (int i = 0; i < numCores; i++) {
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
                String maxFreq = path + "scaling_max_freq";
                int rst = getCpuFreqMHz(maxFreq);
                // scaling_max_freq is tried first and cpuinfo_max_freq is the fallback. The core
                // keeps -1 if both fail.
                cpuMaxFreqs[i] = rst;
                if (rst == DEVICEINFO_UNKNOWN){
                    String maxFreq1 = path + "cpuinfo_max_freq";
                    rst = getCpuFreqMHz(maxFreq1);
                    cpuMaxFreqs[i] = rst;
                }
            }
            return cpuMaxFreqs;
        } catch (Exception e) {
            Log.d(
                    TAG,
                    "GetCPUsMaxFreq: cannot get cpu max frequency with Error" + e.getMessage());
            return cpuMaxFreqs;
        }
    }

    /**
     * Reads the first line of a sysfs frequency file as kHz. A value under 1000 kHz rounds down to
     * 0 and is reported as DEVICEINFO_UNKNOWN, as is a file that cannot be read.
     */
    private int getCpuFreqMHz(String path) {
            try {
                RandomAccessFile reader = new RandomAccessFile(path, "r");
                String read;
                try {
                    read = reader.readLine();
                } finally {
                    reader.close();
                }
                // The kHz value is divided by 1000, so 1800000 gives 1800. Only IOException is
                // caught here; a parse error goes to the caller's catch.
                int freq = Integer.parseInt(read) / 1000;
                if(freq > 0 ){
                    return freq;
                }else{
                    return DEVICEINFO_UNKNOWN;
                }
            } catch (IOException e)
            {
                Log.d(TAG, "Cannot read cpu freq at path: " + path);
                Log.e(TAG, e.getMessage());
                return DEVICEINFO_UNKNOWN;
            }
    }

    /**
     * Returns {utime + stime + cutime + cstime in clock ticks, starttime}. It returns null when
     * the file is missing, has too few fields, or fails to read or parse.
     */
    private float[] getCpuTimeByProc() {
        String pid = String.valueOf(android.os.Process.myPid());
        String path = "/proc/" + pid + "/stat";
        File file = new File(path);
        if (file.exists()) {
            try {
                RandomAccessFile reader = new RandomAccessFile(path, "r");
                String read;
                try {
                    read = reader.readLine();
                } finally {
                    reader.close();
                }

                // readings from the /proc/[pid]/stat
                String[] splitted = read.split(" ");
                // The line is split on single spaces, so this field count guards the fixed indexes
                // used below.
                if (splitted.length >= 50) {
                    long utime = Long.parseLong((splitted[13])); // field 14 of /proc/[pid]/stat
                    long stime = Long.parseLong((splitted[14])); // field 15 of /proc/[pid]/stat
                    long cutime = Long.parseLong((splitted[15])); // field 16 of /proc/[pid]/stat
                    long cstime = Long.parseLong((splitted[16])); // field 17 of /proc/[pid]/stat
                    long totalCpuTime = utime + stime + cutime + cstime;
                    float starttime =
                            Float.parseFloat((splitted[21])); // field 22 of /proc/[pid]/stat
                    return new float[] {totalCpuTime, starttime};
                }
            } catch (Exception e) {
                Log.d(TAG, "Cannot read cpu usage at path: " + path);
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }

    private float getCpuUsageByProcStat() {
        // read user/kernel space time together
        float[] procVals = getCpuTimeByProc();
        if (jiffyHz != 0 && procVals != null && procVals.length == 2) {
            float currentProcCpuTime = procVals[0];
            float currentUpTime = SystemClock.elapsedRealtime()/1000.0f;

            // run once per sec
            if(currentUpTime - lastUpTimeProc < 1.0f){
                return lastCpuPercentProc;
            }

            // The result is ticks per second of uptime. With jiffyHz 100, 50 more ticks over 1.0 s
            // gives 50.
            lastCpuPercentProc = ((currentProcCpuTime - lastCPUCosumedTimeProc)
                    / (currentUpTime - lastUpTimeProc));

            //update history values
            lastCPUCosumedTimeProc = currentProcCpuTime;
            lastUpTimeProc = currentUpTime;

            return lastCpuPercentProc;
        }
        return 0.0f;
    }

    private int getNumCores() {
        /**
         * Gets the number of cores available in this device, across all processors. Requires: Ability
         * to peruse the filesystem at "/sys/devices/system/cpu"
         *
         * @return The number of cores, or 1 if failed to get result
         */
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            int numLogicalCores = Runtime.getRuntime().availableProcessors();
            // For example, 8 cpuN directories and 6 available processors give 8. If listFiles
            // returns null, the length access throws and the catch returns 1.
            return Math.max(files.length, numLogicalCores);
        } catch (Exception e) {
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * Uses the frequencies stored by the constructor or the last run(), with no fresh reads. For
     * example, 1800 / 2400 * 100 = 75 per core. A core is -1 when its current value is negative or
     * its max is not positive. A core whose current frequency was never read stays 0 and yields 0.
     */
    public float[] GetCpuUsageByFrequency_() {
        float[] ret = new float[numCores];
        try {
            for (byte i = 0; i < numCores; i++) {
                float lastCur = cpuCurFreqs[i];
                float max = cpuMaxFreqs[i];
                //sometimes real core freq may be equal to cpu max freq
                if ((lastCur < 0)
                        || (max <= 0)) {
                    // return error rather than corrected value
                    ret[i] = -1;
                    Log.d(TAG, "GetCpuUsageByFrequency_: Error value");
                }else{
                    ret[i] = lastCur / max * 100;
                }
                try {
                    // The 25 ms pause per core blocks the caller, so 8 cores take about 200 ms.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            //cannot get
            Log.d(TAG, "GetCpuUsageByFrequency_: cannot get cpu usage by frequency");
        }
        return ret;
    }

    public void run() {
        try {
            if (CheckFeatureEnable(Enum_FeatureCPU.CPUFREQUENCIES)) {
                getCPUsCurFreq();
            }
            // The numCores check keeps the per-core division below from dividing by zero.
            if(numCores != 0 && CheckFeatureEnable(Enum_FeatureCPU.CPUUSAGE)) {
                // Spreads the process rate over all cores, so a rate of 200 on 8 cores gives 25.
                cpuUsageProc = getCpuUsageByProcStat()/numCores;
                cpuUsage = cpuUsageProc;
                // A near-zero /proc result switches to ps. The first ps call only sets its
                // baseline and returns 0.
                if(Math.abs(cpuUsage) < 0.000001) {
                    // fallback to calculation by ps
                    cpuUsage = getCPUUsageByPs()/numCores;
                }
            }
        }catch (Exception e){
            // Any exception leaves the earlier values in every field.
            Log.d(TAG, "CPUHelper Exception Detail:" + e.toString());
        }
    }
    /* implementation of internal classes */
    class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu", followed by one or more digits
            if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            }
            return false;
        }
    }
}
