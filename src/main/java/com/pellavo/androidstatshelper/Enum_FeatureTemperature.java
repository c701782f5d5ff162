package com.pellavo.androidstatshelper;

/**
 * Bit indexes of the temperature mask that StatsHelper_FeatureEnable hands to TemperatureHelper;
 * a set bit turns the feature off (BaseHelper.CheckFeatureEnable).
 */
public final class Enum_FeatureTemperature {
    public static final int BATTERY = 0;
    public static final int CPU = 1;
}
