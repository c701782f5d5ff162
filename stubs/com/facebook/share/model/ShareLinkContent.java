/*
 * Holds a share link and quote, writes them as "link" and "quote" extras, and allows web sharing
 * only with a URL set.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

/** Stand-in for the Facebook SDK's link content: a URL and a quote. */
public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    @Override
    public void writeTo(Intent request) {
        request.putExtra("type", "link");
        request.putExtra("link", contentUrl == null ? null : contentUrl.toString());
        request.putExtra("quote", quote);
    }

    @Override
    public boolean canShareOnWeb() {
        return contentUrl != null;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
