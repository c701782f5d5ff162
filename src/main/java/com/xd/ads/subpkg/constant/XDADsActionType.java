/*
 * Gives each predefined action its event name and maps engine integers onto these constants.
 */
package com.xd.ads.subpkg.constant;

/**
 * 预定义行为类型。引擎侧按声明顺序传入整数（INITIATE_CHECKOUT 为 0，PRODUCT_RECOMMEND 为 24），
 * 由 {@link #convertIntToType(int)} 转换；type 是作为自定义事件上报时的事件名。
 */
public enum XDADsActionType {
    INITIATE_CHECKOUT("INITIATE_CHECKOUT"),
    REGISTER("REGISTER"),
    VIEW_CONTENT("VIEW_CONTENT"),
    PURCHASE("PURCHASE"),
    LOGIN("LOGIN"),
    QUEST("QUEST"),
    ADD_TO_CART("ADD_TO_CART"),
    ACCESS_ACCOUNT("ACCESS_ACCOUNT"),
    ACCESS_PAYMENT_CHANNEL("ACCESS_PAYMENT_CHANNEL"),
    USER_UNIQUE_ID("USER_UNIQUE_ID"),
    UPDATE_LEVEL("UPDATE_LEVEL"),
    RATE("RATE"),
    START_APP("START_APP"),
    PAGE_VIEW("PAGE_VIEW"),
    APPLY("APPLY"),
    SHARE("SHARE"),
    SEARCH("SEARCH"),
    CONSULT("CONSULT"),
    NAVIGATE("NAVIGATE"),
    DOWNLOAD_APP("DOWNLOAD_APP"),
    CLAIM_OFFER("CLAIM_OFFER"),
    RESERVATION("RESERVATION"),
    COMPLETE_ORDER("COMPLETE_ORDER"),
    ADD_TO_WISHLIST("ADD_TO_WISHLIST"),
    PRODUCT_RECOMMEND("PRODUCT_RECOMMEND"),
    /**
     * 引擎传入的整数不对应任何类型时使用，按自定义事件上报
     */
    UNKNOWN("UNKNOWN");

    /**
     * Each type string equals its constant's name.
     */
    private final String type;

    XDADsActionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return 对应的类型，超出范围时返回 {@link #UNKNOWN}，从不返回 null
     */
    public static XDADsActionType convertIntToType(int type) {
        XDADsActionType[] types = values();
        // The upper bound is UNKNOWN's ordinal, 25, so 0 to 24 index values() directly and
        // anything else gives UNKNOWN. For example, 3 gives PURCHASE, and 25 or -1 gives UNKNOWN.
        // A constant is reachable from an integer only if it is declared before UNKNOWN.
        return type >= 0 && type < UNKNOWN.ordinal() ? types[type] : UNKNOWN;
    }
}
