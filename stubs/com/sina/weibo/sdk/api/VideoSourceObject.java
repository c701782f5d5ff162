package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.io.Serializable;

/** Stand-in for the Weibo SDK's video part of a message (the Uri is not serialized). */
public class VideoSourceObject implements Serializable {
    public transient Uri videoPath;
}
