package com.xd.intl.common.base;

import l2.m_2;

/**
 * Receives one string of JSON data per call and returns nothing.
 */
public interface ICommonMessageHandler {
    void onJSJsonDataCall(@m_2 String data);
}
