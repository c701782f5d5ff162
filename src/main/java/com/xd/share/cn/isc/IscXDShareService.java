/*
 * Exposes XDShare.init to the service bridge as the "init" method of the "XDShare" service. SDK init
 * calls it, with the activity and the init params, as it does every module's init.
 */
package com.xd.share.cn.isc;

import android.app.Activity;

import androidx.annotation.Keep;

import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.core.isc.IscMethod;
import com.xd.sdk.core.isc.IscService;
import com.xd.share.cn.XDShare;

@Keep
@IscService("XDShare")
public class IscXDShareService {

    @IscMethod("init")
    public static void init(Activity activity, InitParams initParams) {
        XDShare.init(activity);
    }
}
