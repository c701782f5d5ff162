/*
 * Specializes XDCustomTab for web payment. The constructor adds further options to the inherited
 * builder. After the base class builds and launches the intent, that same intent is resolved
 * through the package manager, and the first matching activity is passed to PaymentLogger.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.browser.customtabs.a_2;
import androidx.browser.customtabs.g_2;

import com.xd.intl.common.R_2;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;

import java.util.List;

/**
 * Define the {@link XDCustomTab} for web payment.
 */
public class WebPayCustomTab extends XDCustomTab {
    public WebPayCustomTab(String url, g_2 customTabsSession) {
        super(url, customTabsSession);
        customTabsIntentBuilder
                .k(new a_2.a_3().e(-1).a())
                .v(2)
                .x(LifeUtil.getApp(), R_2.anim.slide_in_right, 0)
                .z(true)
                .w(true);
    }

    private List<ResolveInfo> resolveCCTIntent(Intent intent) {
        List<ResolveInfo> resultList = null;
        // If the package-manager query throws, the failure is logged and null is returned, so
        // callers must check for null as well as for an empty list.
        try {
            resultList = LifeUtil.getApp().getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            XDLogger.w("Web payment resolve cct intent error: " + e.getMessage());
        }
        return resultList;
    }

    @Override
    public boolean openCustomTab(Activity activity, String packageName) {
        boolean isOpenSucceeded = super.openCustomTab(activity, packageName);
        // The base openCustomTab assigns resultCCTIntent before it tries to launch, so the handler
        // lookup and the payment log run even when the launch failed; the method still returns the
        // base result unchanged.
        if (resultCCTIntent != null) {
            List<ResolveInfo> resolveInfoList = resolveCCTIntent(resultCCTIntent.a);
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                PaymentLogger.getInstance()
                        .callCCTPageInfo(resolveInfoList.get(0));
            }
        }
        return isOpenSucceeded;
    }
}
