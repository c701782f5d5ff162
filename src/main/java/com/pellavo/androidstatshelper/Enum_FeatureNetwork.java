package com.pellavo.androidstatshelper;

/**
 * Bit indexes of the network mask that StatsHelper_FeatureEnable hands to NetworkHelper; a set bit
 * turns the feature off (BaseHelper.CheckFeatureEnable).
 */
public final class Enum_FeatureNetwork {
    public static final int SEND = 0;
    public static final int RECEIVED = 1;
}
