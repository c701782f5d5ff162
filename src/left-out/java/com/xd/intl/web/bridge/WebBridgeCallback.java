/*
 * Declares a one-method callback that receives a single string result.
 */
package com.xd.intl.web.bridge;

import l2.l_2;

public interface WebBridgeCallback {

    void callback(@l_2 String data);
}
