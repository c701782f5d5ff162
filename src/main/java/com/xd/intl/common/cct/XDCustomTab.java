/*
 * Opens one parsed URL in a browser tab built from customTabsIntentBuilder, which may be tied to a
 * session. Subclasses change the builder in their constructors before opening. After openCustomTab
 * runs, they can read the intent it built from resultCCTIntent.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.a_2;
import androidx.browser.customtabs.d_2;
import androidx.browser.customtabs.g_2;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

public class XDCustomTab {

    protected d_2.a_2 customTabsIntentBuilder;
    protected d_2 resultCCTIntent;
    protected Uri uri;

    public XDCustomTab(String url) {
        this(url, null);
    }

    public XDCustomTab(String url, g_2 customTabsSession) {
        uri = Uri.parse(url);
        customTabsIntentBuilder = new d_2.a_2(customTabsSession)
                .k(new a_2.a_3().a());
    }

    public boolean openCustomTab(Activity activity, String packageName) {
        // The intent is rebuilt from the builder on every call and stored, so the latest launch
        // attempt is always what subclasses see.
        resultCCTIntent = customTabsIntentBuilder.d();

        boolean isOpenSucceeded = false;
        // Restrict the intent to the given browser package
        if (!TextUtils.isEmpty(packageName)) {
            resultCCTIntent.a.setPackage(packageName);
        }
        // Only ActivityNotFoundException is caught, which makes the method return false; any other
        // exception from the launch reaches the caller.
        try {
            if ( EnvHelper.isLogDebuggable()) {
                XDLogger.d("PayWithWeb launch cct url: " + uri.toString());
            }

            resultCCTIntent.c(activity, uri);
            isOpenSucceeded = true;
        } catch (ActivityNotFoundException ex) {
            XDLogger.e("Custom Tab open failed : " + ex.getMessage());
        }

        return isOpenSucceeded;
    }


}
