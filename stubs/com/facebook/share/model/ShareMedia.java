package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's shared medium (photo or video). */
public abstract class ShareMedia {
    /** The medium's local or remote address, or null for an in-memory photo. */
    public abstract Uri getUri();
}
