/*
 * Pairs a predefined action type with its JSON params in final fields; it is the predefined
 * counterpart of UnfinishedCustomEvent.
 */
package com.xd.ads.subpkg.module;

import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONObject;

/**
 * 初始化完成前缓存的预定义事件
 */
public class UnfinishedPredefinedEvent {

    public final XDADsActionType actionType;
    public final JSONObject params;

    public UnfinishedPredefinedEvent(XDADsActionType actionType, JSONObject params) {
        this.actionType = actionType;
        this.params = params;
    }
}
