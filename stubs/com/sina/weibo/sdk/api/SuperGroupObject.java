package com.sina.weibo.sdk.api;

import java.io.Serializable;

/** Stand-in for the Weibo SDK's super-group (topic community) part of a message. */
public class SuperGroupObject implements Serializable {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
