package com.bytedance.ttgame.tob.common.host.framework.util;

/** Stand-in for the ByteDance game-SDK framework's string helper. */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
