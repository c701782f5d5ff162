package com.pellavo.androidstatshelper;

import java.util.UUID;

public final class XDPerfUtils {
    private XDPerfUtils() {
    }

    /**
     * A new random id for each tracking session (StatsHelper_Begin reports it).
     */
    public static String uuid_random_generator() {
        return UUID.randomUUID().toString();
    }
}
