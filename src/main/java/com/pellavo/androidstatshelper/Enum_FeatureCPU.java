package com.pellavo.androidstatshelper;

/**
 * Bit indexes of the CPU mask that StatsHelper_FeatureEnable hands to CPUHelper; a set bit turns
 * the feature off (BaseHelper.CheckFeatureEnable).
 */
public final class Enum_FeatureCPU {
    public static final int CPUUSAGE = 0;
    public static final int CPUFREQUENCIES = 1;
}
