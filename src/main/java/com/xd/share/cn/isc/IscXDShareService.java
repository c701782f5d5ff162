/*
 * Exposes XDShare.init to the service bridge as the "init" method of the "XDShare" service.
 */
package com.xd.share.cn.isc;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.share.cn.XDShare;

@Keep
@IscService("XDShare")
public class IscXDShareService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDShare.init(activity);
    }
}
