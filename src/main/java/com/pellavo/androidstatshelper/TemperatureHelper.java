/*
 * Samples battery temperature, CPU temperature and the platform thermal status, and caches them in
 * fields that the getter methods return. GetCorrectCPUTemperatureSensorPath searches the thermal
 * zone directories for a CPU sensor file, and until it finds one the CPU reading stays 0. Each run
 * call reads the last battery broadcast, the chosen sensor file and the PowerManager status, and
 * overwrites the cached values. The getters return the initial zeros until run has been called.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HardwarePropertiesManager;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicReference;

public class TemperatureHelper extends BaseHelper {
    private final IntentFilter ifilter;
    private final PowerManager powerManager;
    private float batteryTemperature;
    private float cpuTemperature;
    Context context;
    private Intent battery;
    HardwarePropertiesManager hardwarePropertiesManager;
    private int thermalStatus = 0;
    private final String TAG = "[Info] TemperatureHelper";
    /**
     * Path of the chosen sensor's temp file. Empty means no sensor has been found yet, and then
     * getCPUTemperature returns 0. The search and run can happen on different threads, as they do
     * in XDPerfBridge.
     */
    private AtomicReference<String> cpuSensorFilePath = new AtomicReference<String>("");
    /**
     * Highest number of zone indices tried for each directory format, so a search checks at most
     * 512 candidate directories over both formats.
     */
    final int MAX_SENSOR_FILES = 256;
    String[] defaultSensorFilePathFormats = { "/sys/class/thermal/thermal_zone%d", "/sys/devices/virtual/thermal/thermal_zone%d" };

    public TemperatureHelper(Context context) {
        this.context = context;
        ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Accepts readings from -30 to 250 degrees inclusive. This range decides which unit scale a
     * raw sensor value is in.
     */
    private boolean IsTemperatureValid(float temperature) {
        return temperature >= -30.0F && temperature <= 250.0F;
    }

    /**
     * Parses the first line of the sensor file as a float and tries it raw, then scaled by 0.1,
     * then by 0.001, returning the first value in range. For example, a raw 45000 fails, 4500
     * fails and 45.0 passes. It returns 0 when no path is set, when no scale fits, or on any read
     * or parse error.
     */
    private float getCPUTemperature() {
        float temperature;
        if (!cpuSensorFilePath.get().isEmpty()) {
            try {
                RandomAccessFile reader = new RandomAccessFile(cpuSensorFilePath.get(), "r");
                String line;
                try {
                    line = reader.readLine();
                } finally {
                    // The file is closed before parsing, so a malformed value cannot leave it
                    // open.
                    reader.close();
                }
                temperature = Float.parseFloat(line);
                if (IsTemperatureValid(temperature)) {
                    return temperature;
                }

                // The sensor may report tenths or thousandths of a degree
                float scaled = temperature * 0.1F;
                if (IsTemperatureValid(scaled)) {
                    return scaled;
                }

                scaled = temperature * 0.001F;
                if (IsTemperatureValid(scaled)) {
                    return scaled;
                }

                return 0.0F;
            }  catch (Exception e) {
                Log.d(TAG, "Cannot read cpu temperature at path: " + cpuSensorFilePath);
            }
        }

        return 0.0F;
    }

    public float GetBatteryTemperature_() {
        return batteryTemperature;
    }

    public float GetCPUTemperature_() {
        return cpuTemperature;
    }

    /**
     * Makes two passes. The first takes the first zone whose type starts with cpu or
     * tsens_tz_sensor. The second runs only if none matched and takes the first zone whose type
     * starts with soc. A missing type file is skipped, a read error for one zone is logged and the
     * scan goes on, and if nothing matches the path stays as it was.
     */
    public void GetCorrectCPUTemperatureSensorPath() {


        try{
            for(String sensorFilePathFormat : defaultSensorFilePathFormats){
                for (int i = 0; i < MAX_SENSOR_FILES; ++i) {
                    String currentSensorFilePath = String.format(sensorFilePathFormat, i);
                    String typeFilePath = currentSensorFilePath + "/type";;
                    // Check type file
                    if (!(new File(typeFilePath)).exists()) {
                        continue;
                    }

                    try {
                        RandomAccessFile typeReader = new RandomAccessFile(typeFilePath, "r");
                        String type = typeReader.readLine();
                        typeReader.close();
                        // Lowercasing makes the prefix match case-insensitive.
                        if (type.toLowerCase().startsWith("cpu") ||
                                type.toLowerCase().startsWith("tsens_tz_sensor")) {
                            cpuSensorFilePath.set(currentSensorFilePath + "/temp");
                            return;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "CPU Temperature Exception Detail:" + e.toString());
                    }
                }
            }

            for(String sensorFilePathFormat : defaultSensorFilePathFormats){
                for (int i = 0; i < MAX_SENSOR_FILES; ++i) {
                    String currentSensorFilePath = String.format(sensorFilePathFormat, i);
                    String typeFilePath = currentSensorFilePath + "/type";;
                    // Check type file
                    if (!(new File(typeFilePath)).exists()) {
                        continue;
                    }
                    
                    try {
                        RandomAccessFile typeReader = new RandomAccessFile(typeFilePath, "r");
                        String type = typeReader.readLine();
                        typeReader.close();
                        if (type.toLowerCase().startsWith("soc")) {
                            cpuSensorFilePath.set(currentSensorFilePath + "/temp");
                            return;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "CPU Temperature Exception Detail:" + e.toString());
                    }
                }
            }
        }catch(Exception e){
            Log.d(TAG,e.getMessage());
        }finally{
            Log.d(TAG,"Finally, CPU Temperature Path: "+cpuSensorFilePath);
        }
    }

    public int GetThermalStatus_() {
        return thermalStatus;
    }

    /**
     * registerReceiver with a null receiver returns the last sticky battery-changed intent without
     * registering anything. The temperature extra is in tenths of a degree, so 312 becomes 31.2,
     * and a missing extra gives -1 / 10 = -0.1. Adding 1 to the status keeps the initial 0 apart
     * from every platform code, since those start at 0. Any exception is logged, and fields after
     * the failing step keep their old values.
     */
    public void run() {
        try {
            battery = context.getApplicationContext().registerReceiver(null, ifilter);
            // The battery and CPU reads are each gated by the flags given through
            // SetFeatureEnable.
            if (CheckFeatureEnable(Enum_FeatureTemperature.BATTERY))
                batteryTemperature = battery.getIntExtra("temperature", -1) / 10.0F;
            if (CheckFeatureEnable(Enum_FeatureTemperature.CPU))
                cpuTemperature = getCPUTemperature();
            // getCurrentThermalStatus needs API level 29 (Q). On older devices thermalStatus stays
            // 0.
            if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                thermalStatus = powerManager.getCurrentThermalStatus() + 1;
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot get battery temperature");
        }
    }
}
