package com.pellavo.androidstatshelper;

public class BaseHelper {
    /**
     * A set bit turns a feature off. With the default of 0, every feature is on. For example, bits
     * 0b100 turns off index 2 only.
     */
    public boolean CheckFeatureEnable(int idx){
        return 0 == (featureEnable & 1L<<idx);
    }

    /**
     * Takes one sample of the helper's enabled features; each helper overrides it.
     */
    public void run(){
    }

    public void SetFeatureEnable(long bits){
        featureEnable = bits;
    }
    private long featureEnable = 0;
}
