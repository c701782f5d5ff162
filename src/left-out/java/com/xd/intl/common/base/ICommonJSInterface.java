package com.xd.intl.common.base;

import l2.m_2;

/**
 * Callback invoked with only a method name, passing no arguments and returning no value.
 */
public interface ICommonJSInterface {

    void methodInvoke(@m_2 String methodName);
}
