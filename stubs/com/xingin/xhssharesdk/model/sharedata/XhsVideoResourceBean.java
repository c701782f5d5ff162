package com.xingin.xhssharesdk.model.sharedata;

/** Stand-in for the Xiaohongshu share SDK's video of a note. */
public class XhsVideoResourceBean {
    public final String url;

    private XhsVideoResourceBean(String url) {
        this.url = url;
    }

    public static XhsVideoResourceBean fromUrl(String url) {
        return new XhsVideoResourceBean(url);
    }
}
