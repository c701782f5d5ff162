/*
 * Opens one parsed URL in a browser tab built from customTabsIntentBuilder, which may be tied to a
 * session. Subclasses change the builder in their constructors before opening. After openCustomTab
 * runs, they can read the intent it built from resultCCTIntent.
 */
package com.xd.sdk.common.cct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;

public class XDCustomTab {

    protected CustomTabsIntent.Builder customTabsIntentBuilder;
    protected CustomTabsIntent resultCCTIntent;
    protected Uri uri;

    public XDCustomTab(String url) {
        this(url, null);
    }

    public XDCustomTab(String url, CustomTabsSession customTabsSession) {
        uri = Uri.parse(url);
        customTabsIntentBuilder = new CustomTabsIntent.Builder(customTabsSession)
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().build());
    }

    public boolean openCustomTab(Activity activity, String packageName) {
        // The intent is rebuilt from the builder on every call and stored, so the latest launch
        // attempt is always what subclasses see.
        resultCCTIntent = customTabsIntentBuilder.build();

        boolean isOpenSucceeded = false;
        // Restrict the intent to the given browser package
        if (!TextUtils.isEmpty(packageName)) {
            resultCCTIntent.intent.setPackage(packageName);
        }
        // Only ActivityNotFoundException is caught, which makes the method return false; any other
        // exception from the launch reaches the caller.
        try {
            if ( EnvHelper.isLogDebuggable()) {
                XDLogger.d("PayWithWeb launch cct url: " + uri.toString());
            }

            resultCCTIntent.launchUrl(activity, uri);
            isOpenSucceeded = true;
        } catch (ActivityNotFoundException ex) {
            XDLogger.e("Custom Tab open failed : " + ex.getMessage());
        }

        return isOpenSucceeded;
    }


}
