package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the Douyin OpenSDK's shared media (see DouYinOpenApiFactory). */
public interface IMediaObject {
    /** The media addresses the request carries. */
    ArrayList<String> paths();
}
