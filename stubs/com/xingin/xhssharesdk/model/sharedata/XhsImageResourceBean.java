package com.xingin.xhssharesdk.model.sharedata;

/** Stand-in for the Xiaohongshu share SDK's image of a note. */
public class XhsImageResourceBean {
    public final String url;

    private XhsImageResourceBean(String url) {
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }
}
