package com.xd.share.cn.model;

/**
 * A web page to share: title and url are required; the thumbnail is thumbData, else the local
 * image at thumbUri.
 */
public class WebPageData {
    public String title;
    public String url;
    public String thumbUri;
    public String summary;
    public byte[] thumbData;
}
