package com.sina.weibo.sdk.api;

import java.io.Serializable;

/** Stand-in for the Weibo SDK's share message (see WBAPIFactory); Serializable, as it rides in Intents. */
public class WeiboMultiMessage implements Serializable {
    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
    public SuperGroupObject superGroupObject;
}
