package com.sina.weibo.sdk.api;

import java.io.Serializable;

/** Stand-in for the Weibo SDK's text part of a message. */
public class TextObject implements Serializable {
    public String text;
}
