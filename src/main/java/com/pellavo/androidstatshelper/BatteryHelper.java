/*
 * Samples battery data on each run() from the sticky ACTION_BATTERY_CHANGED intent and
 * BatteryManager. For each power feature that CheckFeatureEnable allows, it stores the charge
 * percentage, the current reading and a current-times-voltage product. The status extra is stored
 * on every run. The Get..._ accessors return whatever the latest run stored, and values persist
 * until overwritten.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryHelper extends BaseHelper {
    private final String TAG = "[Info] BatteryHelper";
    private final Context context;
    private final IntentFilter ifilter;
    private Intent battery;
    private float batteryPercentage;
    private int batteryElectricity; // read the current now, unit microA
    private int batteryState;
    private float batteryEnergy; // read the power, V*I
    private BatteryManager mBatteryManager;

    public BatteryHelper(Context context) {
        ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.context = context;
        mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    public float GetBatteryEnergy_() {
        return this.batteryEnergy;
    }

    public int GetBatteryState_() {
        return this.batteryState;
    }

    public float GetBatteryPercent_() {
        return this.batteryPercentage;
    }

    public int GetBatteryCurrent_() {
        return this.batteryElectricity;
    }

    /**
     * A reading above 1000 is taken as millivolts and converted to volts, so 3850 gives 3.85. A
     * reading of 1000 or less is returned unchanged.
     */
    public static float GetBatteryVoltage(int voltage) {
        // voltage returned from the battery is in mV
        if (voltage > 1000) {
            return voltage / 1000.0f;
        } else {
            return voltage;
        }
    }

    public void run() {
        try {
            // With a null receiver this only returns the current sticky battery intent and
            // registers nothing. A null result makes the reads below throw, and the catch logs it.
            battery = context.getApplicationContext().registerReceiver(null, ifilter);
            if (CheckFeatureEnable(Enum_FeaturePower.BATTERYLEVEL)) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // For example, level 45 and scale 50 give 45 / 50 * 100 = 90.0.
                batteryPercentage = level / (float) scale * 100;
            }
            if (CheckFeatureEnable(Enum_FeaturePower.ELECTRICITY)) {
                batteryElectricity =
                        mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            }
            if (CheckFeatureEnable(Enum_FeaturePower.POWER)) {
                // Android Platform reports battery voltage in mV rather than V
                int headingVoltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                // This uses whatever batteryElectricity already holds, which comes from an earlier
                // run if ELECTRICITY is not enabled. A current of -250000 with 3850 mV gives
                // -962500. A missing voltage or an Integer.MIN_VALUE current stores the negated
                // Long.MAX_VALUE converted to float.
                if (headingVoltage != -1 && batteryElectricity != Integer.MIN_VALUE) {
                    batteryEnergy = (batteryElectricity * GetBatteryVoltage(headingVoltage));
                } else {
                    batteryEnergy = -0x7F_FF_FF_FF_FF_FF_FF_FFL;
                }
            }
            batteryState = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        catch (Exception e)
        {
            // Any exception leaves every field at its earlier value.
            Log.e(TAG, "Exception occurred when fetching battery stats: "+ e.toString());
        }

    }
}
