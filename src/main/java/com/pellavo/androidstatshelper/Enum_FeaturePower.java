package com.pellavo.androidstatshelper;

/**
 * Bit indexes of the battery mask that StatsHelper_FeatureEnable hands to BatteryHelper; a set bit
 * turns the feature off (BaseHelper.CheckFeatureEnable).
 */
public final class Enum_FeaturePower {
    public static final int BATTERYLEVEL = 0;
    public static final int ELECTRICITY = 1;
    public static final int POWER = 2;
    public static final int STATUS = 3;
}
