package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

/** Stand-in for the Kwai OpenSDK's media of a post: addresses and "#tag" text. */
public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    public String mTag;
}
