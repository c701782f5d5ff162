package com.facebook.share.model;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's share content (see com.facebook.FacebookSdk). Each kind writes
 * itself into the request the share dialog sends to the Facebook app.
 */
public abstract class ShareContent<P extends ShareContent<P, E>, E> {

    /** Writes the content as extras of the request to the Facebook app. */
    public abstract void writeTo(Intent request);

    /** Whether the web share dialog can show it (only links; media need the app). */
    public boolean canShareOnWeb() {
        return false;
    }
}
