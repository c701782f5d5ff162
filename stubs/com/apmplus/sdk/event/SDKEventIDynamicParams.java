package com.apmplus.sdk.event;

/** Stand-in for APMPlus's source of the values that change while the app runs. */
public abstract class SDKEventIDynamicParams {
    public abstract String getDid();

    public abstract String getUserId();
}
