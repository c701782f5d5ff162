package com.xd.sdk.common.entities;

/**
 * The ways to sign in or bind: a type number (what the engines pass) and an entry name (what web
 * pages and the server use). DEFAULT stands for "the last way used" and for any unknown one.
 */
public enum LoginEntryType {
    DEFAULT(-1, "Default"),
    GUEST(0, "Guest"),
    TAP_TAP(1, "TapTap"),
    APPLE(2, "Apple"),
    STEAM(3, "Steam"),
    EMAIL(4, "Email"),
    PHONE(5, "Phone"),
    FACEBOOK(6, "Facebook"),
    TWITTER(7, "Twitter");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The entry of that name, in any case; DEFAULT when none has it.
     */
    public static LoginEntryType getLoginEntryTypeByName(String name) {
        for (LoginEntryType entry : values()) {
            if (entry.name.equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return DEFAULT;
    }
}
