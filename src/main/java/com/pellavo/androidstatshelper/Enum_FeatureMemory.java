package com.pellavo.androidstatshelper;

/**
 * Bit indexes of the memory mask that StatsHelper_FeatureEnable hands to MemoryHelper; a set bit
 * turns the feature off (BaseHelper.CheckFeatureEnable).
 */
public final class Enum_FeatureMemory {
    public static final int PSS = 0;
    public static final int USS = 1;
    public static final int RSS = 2;
    public static final int SWAP = 3;
    public static final int JAVAPSS = 4;
}
