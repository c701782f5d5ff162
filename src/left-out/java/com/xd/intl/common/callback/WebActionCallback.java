package com.xd.intl.common.callback;

import java.util.Map;

import l2.m_2;

/**
 * Receives a numeric action code together with a map of parameters keyed by String.
 */
public interface WebActionCallback {

    void onAction(int code, @m_2 Map<String, ?> params);
}
